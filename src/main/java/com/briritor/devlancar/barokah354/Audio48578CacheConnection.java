/*
 * On connect, stores the cache service, marks the activity bound and requests its cache file; on
 * disconnect, clears the bound flag and drops pendingLoad.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48578CacheConnection implements ServiceConnection {

    Audio48578CacheConnection(Audio48578 activity) {
        super();
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires a ServiceBinder; any other binder fails here.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.cacheService.requestLoad("Audio48578_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
        this.activity.pendingLoad = null;
    }

    final Audio48578 activity;
}
