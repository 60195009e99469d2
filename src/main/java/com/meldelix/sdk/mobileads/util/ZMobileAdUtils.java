/*
 * Small static helpers for text loading and path handling: reading an asset or raw resource into
 * one string, and cutting a file name or URL at its last separator. Both readers wrap the stream
 * in a BufferedReader, pass it to the shared readRawTextFile loop and close it in a finally block,
 * so the stream is released even when reading fails. Read and open failures are logged and turned
 * into null returns.
 */
package com.meldelix.sdk.mobileads.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ZMobileAdUtils {
    private static final String LOG_TAG = ZMobileAdUtils.class.getSimpleName();
    
    // Closes the given closeable if it's not null.
    protected static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "reader I/O exception occurred when closing: " + e);
                }
            }
        }
    }

    /**
     * Appends '\n' after each line, so the result always ends with a newline when there is text,
     * an empty source gives "", and any IOException gives null.
     */
    protected static String readRawTextFile(BufferedReader reader) {
        try {
            StringBuilder lines = new StringBuilder();
            for(;;) {
                String line = reader.readLine();
                if (line == null) { break; }
                lines.append(line);
                lines.append('\n');
            }

            String contents = lines.toString();
            return contents;
        } catch (IOException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "could not read raw text file:" + e);
            }
            return null;
        }
    }

    /**
     * Returns null when the name is null or the asset cannot be opened.
     */
    public static String readAssetTextFile(Context ctx, String fileName) {
        if (fileName == null) {
            AdLog.e(LOG_TAG, "fileName specified is null!");
            return null;
        }

        AssetManager am = ctx.getAssets();

        InputStream is = null;
        BufferedReader bufferedReader = null;

        try {
            is = am.open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(is));
        } catch (IOException e) {
            AdLog.e(LOG_TAG,"InputStream is invalid!");
        }

        if (bufferedReader == null) {
            return null;
        }

        try {
           return readRawTextFile(bufferedReader);
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and asset stream it
            // wraps.
            close(bufferedReader);
        }
    }

    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            return readRawTextFile(bufferReader);
        } finally {
            close(bufferReader);
        }
    }

    // Returns the file name without the path; unchanged if there is no separator or it ends with one.
    public static String basename(String filename) {
        if (filename == null) { return null; }

        // Splits on the platform separator, e.g. "dir/file.txt" gives "file.txt" and "dir/" comes
        // back unchanged.
        int sepPos = filename.lastIndexOf(File.separator);
        if (sepPos == -1 || sepPos == (filename.length() - 1)) {
            return filename;
        }

        return filename.substring(sepPos+1);
    }
    
    public static String getBaseUrl(String absoluteUrl) {
        return absoluteUrl.substring(0, absoluteUrl.lastIndexOf("/") + 1);
    }
}
