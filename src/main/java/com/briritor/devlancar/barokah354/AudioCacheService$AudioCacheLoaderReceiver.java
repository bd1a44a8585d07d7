/*
 * Handles the loader's broadcasts for the service. A LOADED, CANCELLED or ERROR broadcast is acted
 * on only when its filename matches service.loadingFile, so replies for an older or different load
 * request are dropped. On success the loaded map replaces service.cache and gets a new listener.
 * In every matched case the service rebroadcasts the outcome and clears loading and loadingFile,
 * so the next startLoad is not blocked by its same-file check.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@code AudioCacheLoaderReceiver} subclass is used to receive messages and file information from {@link AudioCacheLoader}.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * Shared with the service; this receiver reads and writes the service's package-private fields
     * directly rather than through methods.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    /**
     * Receiving the loaded cache and update the state of the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFile)) {
                // Records the loaded file so that a later requestLoad for another file, or
                // onDestroy, saves this cache back to it first.
                service.pendingSave = filename;

                // Load the loaded cache map
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.briritor.devlancar.barokah354.extra.AUDIO_CACHE");

                // A load that was queued behind a save has now finished, so it is removed from the
                // queue.
                if (filename.equals(service.pendingLoad))
                    service.pendingLoad = "";

                // Set listener here for the loaded AudioCacheMap object
                service.cache.setListener(new CacheEventListener(service));

                service.broadcastLoaded(filename);

                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);

                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastUnknownError();

                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
