/*
 * Computes a power-of-two decode sample size from bounds already read into BitmapFactory.Options
 * and a requested size.
 */
package imaging;

import android.graphics.BitmapFactory;

/**
 * Picks the BitmapFactory sample size for decoding an image close to a target size.
 */
public abstract class ImageSampling {

    /**
     * Returns the largest power of two that keeps both halved sides at or above the requested
     * size, e.g. 4000x3000 for 1080x1820 gives 2. The options must hold the bounds decoded with
     * inJustDecodeBounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        // Stays 1 when the image fits within the request on both sides.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while halving once more would keep both sides at or above the request. E.g.
            // 4000x3000 for 1000x750 goes 1, 2, 4 and stops, so the image decodes at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
