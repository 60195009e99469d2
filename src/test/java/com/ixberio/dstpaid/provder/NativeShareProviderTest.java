/*
 * Runs a complete share through NativeShareProvider. The provider is registered under its paid
 * authority and the image bytes are set on its singleton. A chooser wrapping an ACTION_SEND intent
 * is then started from DstMainActivity with the share request code from DstContext. The test plays
 * the receiving app: it reads the stream URI out of the chooser, then types, queries and opens it
 * through the ContentResolver. Finally it answers the request so the result reaches the
 * NativeShareHelper listener.
 */
package com.ixberio.dstpaid.provder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.ixberio.dst.DstContext;
import com.ixberio.dst.DstMainActivity;
import com.ixberio.dst.NativeShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeShareProviderTest {
    /**
     * Image bytes the provider must return unchanged, and whose length it must report as SIZE.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /**
     * The engine's share extension (played here) sets the image and the helper, shares from
     * DstMainActivity; another app reads the PNG through the provider; the result reaches the listener.
     */
    @Test
    public void anotherAppReadsTheSharedImageAndTheResultReachesTheListener() throws Exception {
        // Registering the provider makes the content URIs below resolve through the activity's
        // ContentResolver.
        Robolectric.setupContentProvider(NativeShareProvider.class, NativeShareProvider.AUTHORITY_PAID);
        DstMainActivity host = Robolectric.buildActivity(DstMainActivity.class).setup().get();
        final List<Boolean> results = new ArrayList<Boolean>();
        NativeShareHelper helper = new NativeShareHelper();
        helper.setup(new NativeShareHelper.NativeShareHelperListener() {
            @Override
            public void onNativeShareCallback(boolean result) {
                results.add(result);
            }
        });
        DstContext.getInstance().setNativeShareHelper(helper);
        NativeShareProvider.getInstance().setImageData(PNG);
        host.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, NativeShareProvider.GetContentUri()), "Share"),
                DstContext.getInstance().getNativeShareIntentCode());

        IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        // The chooser wraps the original intent in EXTRA_INTENT, so the stream URI sits two extras
        // deep.
        Uri uri = sent.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name follows DS_ with eight digits, an underscore and six digits, so only its
        // shape is checked.
        assertTrue(uri.toString().matches("content://com\\.ixberio\\.dstpaid\\.provder\\.NativeShareProvider/images/DS_\\d{8}_\\d{6}\\.png"));
        ContentResolver resolver = host.getContentResolver();
        assertEquals("image/png", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, new String[] {"_id", OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The single row has _id 0, a display name equal to the URI's last segment, and a SIZE
            // equal to the byte count.
            assertEquals(0, cursor.getInt(0));
            assertEquals(uri.getLastPathSegment(), cursor.getString(1));
            assertEquals(PNG.length, cursor.getInt(2));
        }
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
             InputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            // Collects the descriptor's contents in chunks of up to 64 bytes until read stops
            // returning data.
            for (int n; (n = in.read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            assertArrayEquals(PNG, read.toByteArray());
        }
        // A path other than the images one gives a null cursor rather than an exception.
        assertNull(resolver.query(Uri.parse("content://" + NativeShareProvider.AUTHORITY_PAID + "/other"), null, null, null, null));

        // Answering the chooser request with RESULT_OK makes the helper report true to the
        // listener.
        shadowOf(host).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(true), results);
    }
}
