/*
 * Turns a Uri from a picker or a camera into a local path that can be opened as a File. File Uris
 * pass straight through. Content Uris first try the media DATA column; if that gives nothing,
 * their bytes are copied into the app's cache folder. The method may do disk I/O, and IOException
 * propagates if the copy fails.
 */
package com.cyratro.plogging.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A file Uri gives its path. A content Uri gives its DATA column; when the provider has none,
     * the stream is copied to a file in the cache folder and that file's path is returned.
     */
    public static String getFilePathByUri(AppCompatActivity activity, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = activity.getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Try-with-resources closes the cursor on the early return too. A null cursor is allowed
        // here and is simply not closed.
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the column is absent, and the value itself may be
                // null. Both cases fall through to the copy below.
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        }
        // createTempFile puts a unique number between the prefix and the suffix, so each pick gets
        // a new file. Nothing here deletes these files.
        File file = File.createTempFile("picked", ".jpg", activity.getCacheDir());
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1, which marks the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file.getAbsolutePath();
    }
}
