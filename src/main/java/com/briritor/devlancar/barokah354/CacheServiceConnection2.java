/*
 * Binds Audio48773 to its cache service: on connect it stores the service, marks it ready and asks
 * it to load the activity's cache file. On disconnect it clears the ready flag and the list
 * loader.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast to ServiceBinder only works for a binder returned by a service in the same
        // process.
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.serviceReady = true;
        // serviceReady is set before the load request, so readers of the flag may see it while
        // loading is still under way.
        activity.cacheService.requestLoad("Audio48773_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // On disconnect the flag drops and the list loader is dropped, but cacheService keeps its
        // reference.
        activity.serviceReady = false;
        activity.listLoader = null;
    }

    final Audio48773 activity;
    CacheServiceConnection2(Audio48773 activity)
    {
        this.activity = activity;
    }
}
