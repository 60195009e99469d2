/*
 * Checks parts of the bundled ad and login SDK code under Robolectric. The tests cover the content
 * provider's start-up effects, MediaView's single child and its size, AdComponentView handing
 * measurement to an attached api, and delivery of the access-token-changed broadcast. The last
 * test builds the app's init provider and Main activity itself before sending the broadcast.
 */
package com.facebook.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessTokenManager;
import com.facebook.ads.internal.api.AdComponentView;
import com.facebook.ads.internal.api.AdComponentViewApi;
import com.facebook.ads.internal.api.AdComponentViewApiProvider;
import com.facebook.ads.internal.api.AdComponentViewParentApi;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.meldelix.newdst.Main;
import com.safedk.android.SafeDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providerStartsAudienceNetworkAndSafeDk() {
        // setupContentProvider creates the provider and runs its onCreate, so the asserts below
        // see what that start did; the later direct onCreate call runs it a second time and
        // expects false.
        AudienceNetworkContentProvider provider = Robolectric.setupContentProvider(AudienceNetworkContentProvider.class);
        assertTrue(DynamicLoaderFactory.isInitialized());
        // assertSame requires the stored context to be the very application object, not a wrapper
        // around it.
        assertSame(context, SafeDK.getInstance().getContext());
        assertFalse(provider.onCreate());
    }

    @Test
    public void mediaViewShowsTheDelegatesContentsAndRefusesOtherChildren() {
        MediaView view = new MediaView(context);
        View contents = view.getAdContentsView();
        assertEquals(1, view.getChildCount());
        assertSame(contents, view.getChildAt(0));

        view.addView(new View(context));
        assertEquals(1, view.getChildCount());

        // With exact 320 by 180 specs and a matching layout, the media size must follow the view's
        // bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 180);
        assertEquals(320, view.getMediaWidth());
        assertEquals(180, view.getMediaHeight());
    }

    @Test
    public void componentViewHandsMeasuringToItsApiOnce() {
        // In this minimal api, only onAttachedToView, onMeasure and setLayoutParams do work.
        // onMeasure depends on the parent saved at attach, so a measure before attach would throw
        // a NullPointerException.
        final AdComponentViewApi api = new AdComponentViewApi() {
            AdComponentViewParentApi parent;

            public void onAttachedToView(AdComponentView view, AdComponentViewParentApi parentApi) {
                parent = parentApi;
            }

            public void onMeasure(int widthSpec, int heightSpec) {
                // 7 and 9 differ from the zero-size specs passed to measure, so the asserts show
                // that the api's values were used.
                parent.setMeasuredDimension(7, 9);
            }

            public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
                parent.setLayoutParams(layoutParams);
            }

            public void onVisibilityChanged(View changedView, int visibility) {
            }

            public void onWindowFocusChanged(boolean hasWindowFocus) {
            }

            public void onAttachedToWindow() {
            }

            public void onDetachedFromWindow() {
            }
        };
        AdComponentViewApiProvider provider = new AdComponentViewApiProvider() {
            public AdComponentViewApi getAdComponentViewApi() {
                return api;
            }
        };
        Component view = new Component(context);
        view.attach(provider);
        view.measure(0, 0);
        assertEquals(7, view.getMeasuredWidth());
        assertEquals(9, view.getMeasuredHeight());
        // A second attach of the same provider must throw IllegalStateException; reaching fail
        // means the view accepted it.
        try {
            view.attach(provider);
            fail("a second api was attached");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void tokenChangedBroadcastReachesAccessTokenManagerOnceTheAppHasStarted() throws Exception {
        // The platform creates the manifest's providers when the process starts; Robolectric leaves that to the test.
        ProviderInfo init = context.getPackageManager().resolveContentProvider("com.meldelix.newdst.FacebookInitProvider", 0);
        Robolectric.setupContentProvider(Class.forName(init.name).asSubclass(ContentProvider.class), init.authority);
        Robolectric.buildActivity(Main.class).setup();
        // The count is read now, not fixed, so changes made while the app started do not affect
        // the check.
        int before = AccessTokenManager.getInstance().getChangeCount();
        // setPackage limits delivery to this app's receivers.
        context.sendBroadcast(new Intent("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED").setPackage(context.getPackageName()));
        // Robolectric's paused main looper holds the receiver's work until idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, AccessTokenManager.getInstance().getChangeCount());
    }

    /**
     * This subclass exposes the protected attachAdComponentViewApi to the test through a
     * package-private attach.
     */
    static class Component extends AdComponentView {
        Component(Context context) {
            super(context);
        }

        void attach(AdComponentViewApiProvider provider) {
            attachAdComponentViewApi(provider);
        }
    }
}
