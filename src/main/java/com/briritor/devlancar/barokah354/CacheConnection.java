/*
 * Handles the bind callbacks for the cache service on behalf of an AudioActivity. On connect it
 * stores the service, marks it bound and asks it to load its cache file. On disconnect it clears
 * the bound flag and calls back into the activity.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection{

    CacheConnection(AudioActivity owner)
    {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        // The load goes through the field that was just assigned, so the assignment must come
        // first.
        activity.cacheService.requestLoad("Audio48813_cache.dat");
        AudioActivity.access$4800();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        AudioActivity.access$7800(activity);
        AudioActivity.access$4800();
    }

    final AudioActivity activity;
}
