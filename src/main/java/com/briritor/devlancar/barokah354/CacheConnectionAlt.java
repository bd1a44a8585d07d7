/*
 * Handles the bind callbacks for the cache service on behalf of an AudioActivityAlt. On connect it
 * stores the service, marks it bound and asks it to load its own cache file. On disconnect it
 * clears the bound flag and calls back into the activity.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection{

    CacheConnectionAlt(AudioActivityAlt owner)
    {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        // The load goes through the field that was just assigned, so the assignment must come
        // first.
        activity.cacheService.requestLoad("Audio48879_cache.dat");
        AudioActivityAlt.access$4800();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        AudioActivityAlt.access$7800(activity);
        AudioActivityAlt.access$4800();
    }

    final AudioActivityAlt activity;
}
