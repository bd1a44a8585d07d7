/*
 * Handles the saver's broadcasts for the service. SAVED, CANCELLED and ERROR each count only when
 * the filename equals service.savingFile. Every matched outcome is rebroadcast and clears saving
 * and savingFile. It then starts any load that requestLoad queued in service.pendingLoad behind
 * this save, so the queued load goes ahead however the save ends.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@code AudioCacheSaverReceiver} subclass is used to receive messages and file information from {@link AudioCacheSaver}.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    /**
     * Receiving filename that saved and update status of the saved file.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");

            // A null or non-matching filename belongs to no save this service started and is
            // ignored.
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);

                service.saving = false;
                service.savingFile = "";

                // For example, with pendingLoad "b.dat", startLoad("b.dat") sends it to the loader
                // and sets loadingFile. The queue is then emptied so the same load is not started
                // twice.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");

            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);

                service.saving = false;
                service.savingFile = "";

                // Same hand-off as after a successful save: a cancelled or failed save still lets
                // the queued load run.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");

            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastUnknownError();

                service.saving = false;
                service.savingFile = "";

                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
    }
}
