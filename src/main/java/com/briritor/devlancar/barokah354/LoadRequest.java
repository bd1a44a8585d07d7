package com.briritor.devlancar.barokah354;

import android.graphics.drawable.Drawable;

/**
 * One icon asked of the ArtworkLoader: the index of the drawable in its typed array, and who gets it.
 */
final class LoadRequest {

    interface Listener {
        void onDrawableLoaded(Drawable drawable);
    }

    LoadRequest(int index, Listener listener) {
        this.index = index;
        this.listener = listener;
    }

    final int index;
    final Listener listener;
}
