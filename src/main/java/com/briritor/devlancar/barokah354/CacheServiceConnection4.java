package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for connecting to AudioCacheService.
 */
final class CacheServiceConnection4 implements ServiceConnection {

    private final Audio48956 activity;

    CacheServiceConnection4(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This assumes a ServiceBinder wrapping an AudioCacheService; the cache load from the
        // fixed file name is requested right after binding.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestLoad("Audio48956_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On disconnect the flag is cleared and the expand task reference is dropped.
        activity.cacheServiceBound = false;
        activity.expandTask = null;
    }

}
