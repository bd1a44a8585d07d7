/*
 * Ties the activity to the audio cache service: on connect it stores the service, raises
 * pendingRefresh and asks for the activity's own cache file to be loaded.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48576CacheConnection implements ServiceConnection {

    Audio48576CacheConnection(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires a ServiceBinder; any other binder fails here.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.pendingRefresh = true;
        this.activity.cacheService.requestLoad("Audio48576_cache.dat");
    }

    /**
     * Clears the pending flag before the activity's expand task is dropped.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.pendingRefresh = false;
        this.activity.expandTask = null;
    }

    final Audio48576 activity;
    
}
