/*
 * Connects Audio48766 to the cache service. On connect it stores the service, marks it bound and
 * asks it to load Audio48766_cache.dat. On disconnect it clears the bound flag and mListRefresher.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    private final Audio48766 activity;

    CacheServiceConnection(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        activity.mAudioCacheService = (AudioCacheService) serviceBinder.getService();
        // mCacheServiceBound is true while the cache service is connected and is cleared on disconnect.
        activity.mCacheServiceBound = true;
        // The load is requested only after mAudioCacheService is assigned, since the call goes
        // through that field.
        activity.mAudioCacheService.requestLoad("Audio48766_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.mCacheServiceBound = false;
        activity.mListRefresher = null;
    }
}
