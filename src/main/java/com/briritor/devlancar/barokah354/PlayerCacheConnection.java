package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Fires when the player screen binds to the AudioCacheService. Stores
 * the service and asks it to load the screen's cache index file.
 */
final class PlayerCacheConnection implements ServiceConnection {
    PlayerCacheConnection(Audio48935 activity) {
        this.activity = activity;
    }


    public void onServiceConnected(ComponentName className, IBinder service) {
        AudioCacheService newAudioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheService = newAudioCacheService;
        activity.cacheFlag = true;
        // Each screen loads its own index file; this name differs from the queue screen's.
        activity.cacheService.requestLoad("Audio48935_cache.dat");
    }

    /**
     * Android calls this only when the service's process is lost, not on unbindService.
     */
    public void onServiceDisconnected(ComponentName className) {
        activity.cacheFlag = false;
        activity.refreshTask = null;
    }

    final Audio48935 activity;
}
