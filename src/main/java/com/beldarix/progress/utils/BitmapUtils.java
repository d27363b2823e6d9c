/*
 * Decodes image files into bitmaps reduced to roughly the size needed on screen.
 */
package com.beldarix.progress.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding of pictures for thumbnails.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the picture at path, subsampled by a power of two so that it stays at least width x
     * height dp. Returns null when the file can't be decoded.
     */
    public static Bitmap getScaledBitmap(Context context, String path, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        int reqWidth = (int) (width * density);
        int reqHeight = (int) (height * density);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the picture's size into outWidth and outHeight, without
        // decoding pixels.
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // The step doubles while the next halving still covers the request. For a 4000x3000
        // picture asked at 100x100 dp at density 2 (200x200 pixels), it stops at 8 and gives
        // 500x375, because 3000 / 16 is under 200.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
