package by.dalsano.drops.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import by.dalsano.drops.R;

/**
 * Decodes the water drawable and scales it to the display. Width and height must be nonzero
 * because they divide the source size in integer arithmetic.
 */
public final class BitmapScaler {

    /**
     * This function decode our bitmap image and scale them.
     * The width is always scaled to twice the display width;
     * the height is doubled only in landscape.
     *
     * @param context Context
     * @param width Display width
     * @param height Display Height
     *
     * @return bitmap scaled
     *
     */

    public static Bitmap decodeScaled(Context context, int width, int height) {
        boolean isLandscape = (width > height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the resource size and allocates no pixels, so the sample size is
        // known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.water, options);

        int heightRatio = options.outHeight / height;
        int widthRatio = options.outWidth / width;
        // Integer division rounds down. A source smaller than the display gives 0, which the
        // decoder treats like 1 (full size).
        int inSampleSize = Math.max(widthRatio, heightRatio);

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inJustDecodeBounds = false;
        sampleOptions.inSampleSize = inSampleSize;
        sampleOptions.inDither = true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.water, sampleOptions);
        float scaleX, scaleY;

        if (isLandscape) {
            scaleX = (width * 2) / (float) bitmap.getWidth();
            scaleY = (height * 2) / (float) bitmap.getHeight();
        } else {
            // For example, a 2000x1000 decode on a 1080x1920 portrait display gives 2160/2000 =
            // 1.08 and 1920/1000 = 1.92, which produces a 2160x1920 bitmap.
            scaleX = (width * 2) / (float) bitmap.getWidth();
            scaleY = height / (float) bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // With filter false, scaling uses no bilinear smoothing.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return bitmap;
    }

}
