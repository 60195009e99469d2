/*
 * Checks under Robolectric that setting up PicassoProvider as a content provider leaves its static
 * context non-null once onCreate has run.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicassoProviderTest {
    @Test
    public void onCreateKeepsTheContext() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        assertNotNull(PicassoProvider.context);
    }
}
