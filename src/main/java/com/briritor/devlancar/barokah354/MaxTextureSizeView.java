package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty view that reads the canvas's largest bitmap size into ImageLoader's limits when it is
 * first drawn, then takes itself out of its parent.
 */
final class MaxTextureSizeView extends View {

    MaxTextureSizeView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ImageLoader.maxWidth = canvas.getMaximumBitmapWidth();
        ImageLoader.maxHeight = canvas.getMaximumBitmapHeight();
        post(new Runnable() {
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(MaxTextureSizeView.this);
                }
            }
        });
    }
}
