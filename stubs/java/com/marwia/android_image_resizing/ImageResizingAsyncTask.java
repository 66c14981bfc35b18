// Stand-in for com.marwia:android_image_resizing's ImageResizingAsyncTask, which is not served by
// the registries this build uses. Written from its one caller, LocationReportActivity.
package com.marwia.android_image_resizing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Decodes the image file, scales it to fit inside width x height (never up), and compresses it as
 * JPEG at the given quality, lowering the quality in steps of 10 while the result is over maxMb
 * megabytes. The bytes and the file go back to the listener on the UI thread; bytes are null when
 * the file cannot be decoded.
 */
public class ImageResizingAsyncTask extends AsyncTask<File, Void, byte[]> {

    public interface ImageResizingAsyncResponse {
        void imageResizingFinish(byte[] byteArrayImage, File fileCanBeReplaced);
    }

    private final ImageResizingAsyncResponse listener;
    private final int width;
    private final int height;
    private final int maxMb;
    private final int quality;
    private File file;

    public ImageResizingAsyncTask(ImageResizingAsyncResponse listener, int width, int height, int maxMb, int quality) {
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.maxMb = maxMb;
        this.quality = quality;
    }

    @Override
    protected byte[] doInBackground(File... files) {
        file = files[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that still covers the target size.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        long maxBytes = maxMb * 1024L * 1024L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int q = quality;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        while (out.size() > maxBytes && q > 10) {
            q -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        }
        return out.toByteArray();
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        listener.imageResizingFinish(bytes, file);
    }
}
