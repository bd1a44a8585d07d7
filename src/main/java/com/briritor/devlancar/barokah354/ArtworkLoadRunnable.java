/*
 * Drains the loader's shared request list, turning each request's index into a drawable from a
 * typed array that the loader holds by reference. Cache hits are posted as
 * CachedArtworkDeliveryRunnable; fresh loads are stored in loader.cache and then posted as
 * ArtworkDeliveryRunnable, both on loader.handler.
 */
package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

// Works through the loader's queued requests and delivers the drawables on the loader's handler.
final class ArtworkLoadRunnable implements Runnable {
    
    private ArtworkLoadRunnable(ArtworkLoader loader) {
        this.loader = loader;
    }

    /**
     * The byte argument is ignored and only selects this package-visible constructor.
     */
    ArtworkLoadRunnable(ArtworkLoader loader, byte marker) {
        this(loader);
    }

    public final void run() {
        // Runs of this instance are serialized, and the loop stops only when the list is empty, so
        // requests added during a run are handled in the same run.
        synchronized(this) {
            while(loader.requests.size() > 0) {
                LoadRequest loadrequest = loader.requests.remove(0);
                if(loadrequest != null) {
                    if(loader.cache.contains(loadrequest.index) && loader.cache.get(loadrequest.index) != null) {
                        loader.handler.post(new CachedArtworkDeliveryRunnable(this, loadrequest));
                    } else {
                        Context context = null;
                        TypedArray typedArray = null;
                        if(loader.contextRef != null) {
                            context = loader.contextRef.get();
                        }
                        if(loader.arrayRef != null) {
                            typedArray = loader.arrayRef.get();
                        }
                        // An unset or cleared array reference is rebuilt from the context's
                        // resources and then read again.
                        if(typedArray == null && context != null) {
                           loader.loadArray(context.getResources());
                            if(loader.arrayRef != null) {
                                typedArray = loader.arrayRef.get();
                            }
                        }
                        // The request is dropped without delivery if the context or array is
                        // unavailable, or if the index is negative, not below 0x00FFFFFF, or past
                        // the array's length.
                        if(context != null && typedArray != null && loadrequest != null && loadrequest.index >= 0 && loadrequest.index < 0x00FFFFFF && loadrequest.index < typedArray.length()) {
                            try {
                                Drawable drawable = typedArray.getDrawable(loadrequest.index);
                                if(drawable != null) {
                                    loader.cache.put(loadrequest.index, drawable);
                                    loader.handler.post(new ArtworkDeliveryRunnable(this, loadrequest, drawable));
                                }
                            } catch(Resources.NotFoundException notfoundexception) { }
                        }
                    }
                }
            }
        }
    }

    final ArtworkLoader loader;
}
