package com.ixberio.dstpaid.provder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class NativeShareProviderTest {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /** D5: the image set by the host is read by another app through the provider's URI. */
    @Test
    public void anotherAppReadsTheImageSetThroughSetImageData() throws Exception {
        Robolectric.setupContentProvider(NativeShareProvider.class, NativeShareProvider.AUTHORITY_PAID);
        NativeShareProvider.getInstance().setImageData(PNG);
        Uri uri = NativeShareProvider.GetContentUri();
        assertTrue(uri.toString().matches("content://com\\.ixberio\\.dstpaid\\.provder\\.NativeShareProvider/images/DS_\\d{8}_\\d{6}\\.png"));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("image/png", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, new String[] {"_id", OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
            assertEquals(uri.getLastPathSegment(), cursor.getString(1));
            assertEquals(PNG.length, cursor.getInt(2));
        }
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
             InputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            for (int n; (n = in.read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            assertArrayEquals(PNG, read.toByteArray());
        }
        assertNull(resolver.query(Uri.parse("content://" + NativeShareProvider.AUTHORITY_PAID + "/other"), null, null, null, null));
    }
}
