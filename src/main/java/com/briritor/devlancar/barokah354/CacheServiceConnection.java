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
        activity.cacheService = (AudioCacheService) serviceBinder.getService();
        // pendingBind is true while the cache service is connected and is cleared on disconnect.
        activity.pendingBind = true;
        // Every connect loads the same fixed file name.
        activity.cacheService.requestLoad("Audio48766_cache.dat");

        Audio48766.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.pendingBind = false;
        Audio48766.onCacheDisconnected(activity);

        Audio48766.getSavedPosition();
    }
}
