/*
 * Turns the downloader's broadcasts into cache updates and the service's own broadcasts. Each
 * handled action reads the source URI and ignores the intent when that URI is null, empty or not
 * an item in service.cache; otherwise it sets the item's CacheStatus. DOWNLOADING and DOWNLOADED
 * are rebroadcast with the target path, and DOWNLOADED also marks the item downloaded and passes
 * on the autoplay flag. CANCELLED only changes the status, and ERROR forwards the error message or
 * an unknown error.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@code FileDownloaderReceiver} subclass receives intents to catch any changes(progress) made to files being downloaded.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The service whose cache is updated; service.cache is read on each broadcast, so a cache
     * swapped in by a load is picked up.
     */
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.briritor.devlancar.barokah354.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            // We're receiving messages from a FileDownloader. Just get the URI out.
            String from = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI");
            // Only URIs already held by the cache are updated; broadcasts for other URIs are
            // dropped.
            if (from == null || from.length() <= 0)
                return;

            if (!service.cache.hasItem(from))
                return;

            String path = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.TO_PATH");

            service.cache.setStatus(from, CacheStatus.DOWNLOADING);
            service.broadcastDownloading(from, path);
        }

        if ("com.briritor.devlancar.barokah354.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            // We're receiving messages from a FileDownloader. Just get the URI out.
            String from = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI");
            if (from == null || from.length() <= 0)
                return;

            if (!service.cache.hasItem(from))
                return;

            String path = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.TO_PATH");

            // The downloaded flag is set before the status, so the item already reads as
            // downloaded when its DOWNLOADED status is applied.
            service.cache.setDownloaded(from, true);
            service.cache.setStatus(from, CacheStatus.DOWNLOADED);

            // Defaults to false when the downloader did not include the extra.
            boolean autoplay = intent.getBooleanExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);

            service.broadcastDownloaded(from, path, autoplay);
        } else if ("com.briritor.devlancar.barokah354.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // We're receiving messages from a FileDownloader. Just get the URI out.
            String from = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI");
            if (from == null || from.length() <= 0)
                return;

            if (!service.cache.hasItem(from))
                return;

            // Unlike the other actions, nothing is rebroadcast here; only the status is stored.
            service.cache.setStatus(from, CacheStatus.CANCELLED);
        } else if ("com.briritor.devlancar.barokah354.FileDownloader.broadcast.ERROR".equals(action)) {
            // We're receiving messages from a FileDownloader. Just get the URI out.
            String from = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI");
            if (from == null || from.length() <= 0)
                return;

            if (!service.cache.hasItem(from))
                return;

            service.cache.setStatus(from, CacheStatus.ERROR);

            String error = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
            // A null or empty message is replaced by the generic error broadcast.
            if (error != null && error.length() > 0)
                service.broadcastError(error);
            else
                service.broadcastUnknownError();
        }
    }
}
