package com.selvibex.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image decoding helpers.
 */
public class ImageUtils {

    /**
     * Decodes the image file, halving its size until it fits in maxWidth by maxHeight. Null when
     * the file is not an image.
     */
    public static Bitmap getBitmapByPath(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
