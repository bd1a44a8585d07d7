package com.briritor.devlancar.barokah354;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a background image scaled down to the largest bitmap that the canvas can draw. The limits
 * are found by MaxTextureSizeView; while they are still 0 the image is loaded at full size.
 */
final class ImageLoader {

    static int maxWidth;
    static int maxHeight;

    private ImageLoader() {
    }

    static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableId, options);
        int sampleSize = 1;
        while ((maxWidth > 0 && options.outWidth / sampleSize > maxWidth)
                || (maxHeight > 0 && options.outHeight / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId, options));
    }
}
