package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Fires when the queue screen binds to AudioCacheService. Stores the
 * service and asks it to load the screen's cache index file.
 */
final class QueueCacheConnection implements ServiceConnection {
    QueueCacheConnection(Audio48955 activity) {
        this.activity = activity;
    }


    public void onServiceConnected(ComponentName className, IBinder service) {
        AudioCacheService newAudioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.audioCacheService = newAudioCacheService;
        activity.cacheBound = true;
        // Each screen loads its own index file; this name differs from the player screen's.
        activity.audioCacheService.requestLoad("Audio48955_cache.dat");
        Audio48955.isDebugCache();
    }

    /**
     * Android calls this only when the service's process is lost, not on unbindService, so cleanup
     * here covers that case alone.
     */
    public void onServiceDisconnected(ComponentName className) {
        activity.cacheBound = false;
        Audio48955.clearExpandTask(activity);
        Audio48955.isDebugCache();
    }

    final Audio48955 activity;
}
