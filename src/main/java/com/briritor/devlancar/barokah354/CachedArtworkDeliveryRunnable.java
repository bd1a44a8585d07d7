/*
 * Runs on the loader's handler for a cache hit and reads the drawable again when it runs, so
 * nothing is delivered if the cache entry is gone by then.
 */
package com.briritor.devlancar.barokah354;

import android.graphics.drawable.Drawable;

// Delivers a drawable that is already in the loader's cache.
final class CachedArtworkDeliveryRunnable implements Runnable {

    CachedArtworkDeliveryRunnable(ArtworkLoadRunnable artworkloadrunnable, LoadRequest loadrequest) {
        super();
        loader = artworkloadrunnable;
        item = loadrequest;
    }

    public final void run() {
        if (item.listener != null) {
        	Drawable drawable1 = loader.loader.cache.get(item.index);
        	if (drawable1 != null)
        		item.listener.onDrawableLoaded(drawable1);
        }
    }

    final ArtworkLoadRunnable loader;
    final LoadRequest item;
    
}
