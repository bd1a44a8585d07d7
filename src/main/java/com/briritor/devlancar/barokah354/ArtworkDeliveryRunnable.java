/*
 * Hands a freshly loaded drawable to its request's listener; ArtworkLoadRunnable caches the
 * drawable first and posts this on the loader's handler.
 */
package com.briritor.devlancar.barokah354;

import android.graphics.drawable.Drawable;

final class ArtworkDeliveryRunnable implements Runnable {

    ArtworkDeliveryRunnable(ArtworkLoadRunnable artworkloadrunnable, LoadRequest loadrequest, Drawable drawable1) {
        super();
        loader = artworkloadrunnable;
        item = loadrequest;
        drawable = drawable1;
    }

    public final void run() {
        // Requests without a listener are skipped, though the drawable stays cached.
        if(item.listener != null)
            item.listener.onDrawableLoaded(drawable);
    }

    final ArtworkLoadRunnable loader;
    final LoadRequest item;
    final Drawable drawable;
}
