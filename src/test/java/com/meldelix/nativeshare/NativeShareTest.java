/*
 * Drives NativeShare inside a Robolectric-built Main activity. A shadow replaces NativeShare's
 * static OnNativeShareCallback with a recorder, so each engine callback lands in a static list as
 * the quoted destination followed by the success flag. A share call starts a chooser for result;
 * the test then feeds a result back and drains the main looper before checking the callback. The
 * image case writes a file under the activity's files dir, shares it, and reads it back through
 * the content URI the share intent carries.
 */
package com.meldelix.nativeshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.meldelix.newdst.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeShareTest.ShadowNativeShare.class)
public class NativeShareTest {
    @Implements(NativeShare.class)
    public static class ShadowNativeShare {
        /**
         * Static because the shadowed method is static, so the list outlives each test and is
         * cleared in startTheGame.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void OnNativeShareCallback(String destination, boolean success) {
            // An empty destination reported as successful is stored as '' true, the exact form the
            // first test compares against.
            calls.add("'" + destination + "' " + success);
        }
    }

    private Main main;

    @Before
    public void startTheGame() {
        // The recorded calls persist across tests, so they are emptied before every case.
        ShadowNativeShare.calls.clear();
        // FileProvider caches its roots per process; each Robolectric test has another files dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A running activity supplies the package manager, the files dir and the activity that the
        // share starts for result.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private void anotherAppTakesSend() throws Exception {
        ComponentName other = new ComponentName("com.other.app", "com.other.app.ShareActivity");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // The activity is registered before the filter is added to it.
        pm.addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(other, filter);
    }

    /** The share activity returns (code 1002) and the game hears of it through the broadcast. */
    private Intent shareSentAndReturned() {
        // Takes the activity last started for result. The chooser wraps the real share intent as
        // EXTRA_INTENT, which is what this method returns.
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1002, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // RESULT_CANCELED is delivered as the chooser result, yet the first test still expects
        // success true, so the outcome does not follow this result code.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // Robolectric delivers the broadcast, and so the engine callback, only when the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Text, then an image through the FileProvider, each reported back to the engine. */
    @Test
    public void shareTextAndImageThroughTheChooser() throws Exception {
        anotherAppTakesSend();
        NativeShare share = new NativeShare();

        // The message and the link are joined with a newline into EXTRA_TEXT, as checked below.
        assertTrue(share.ShareMessage("Play with me", "https://example.com/game"));
        Intent text = shareSentAndReturned();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("Play with me\nhttps://example.com/game", text.getStringExtra(Intent.EXTRA_TEXT));
        // Exactly one callback so far, with an empty destination and success true.
        assertEquals(Arrays.asList("'' true"), ShadowNativeShare.calls);

        // Eight known bytes are written so the read through the provider can be compared byte for
        // byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        File file = new File(main.getFilesDir(), "drawing.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // The file sits in the files dir, which the provider maps under its share path, so a
        // content URI can be built for it.
        assertTrue(share.ShareImage("My drawing", "", file.getPath()));
        Intent image = shareSentAndReturned();
        assertEquals("image/*", image.getType());
        assertEquals("My drawing", image.getStringExtra(Intent.EXTRA_TEXT));
        // The receiving app needs this read grant to open the content URI.
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is kept as the last segment under the share path.
        assertEquals("content://com.meldelix.newdst.provder.NativeShareProvider/share/drawing.png", uri.toString());
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            byte[] read = new byte[png.length];
            // The read must return all eight bytes in one call for the comparison to hold.
            assertEquals(png.length, in.read(read));
            assertArrayEquals(png, read);
        }
        // One callback for the text share and one for the image share.
        assertEquals(2, ShadowNativeShare.calls.size());
    }

    @Test
    public void nothingToShareWithOrAFileOutsideThePathsGivesFalse() throws Exception {
        // With an empty link, ShareMessage returns false even before any target is registered.
        NativeShare share = new NativeShare();
        assertFalse(share.ShareMessage("Play with me", ""));
        anotherAppTakesSend();
        // A file outside the provider's configured paths gives false even with a target present.
        assertFalse(share.ShareImage("x", "", "/tmp/outside.png"));
        // Neither failed share starts an activity or reaches the engine callback.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(ShadowNativeShare.calls.isEmpty());
    }
}
