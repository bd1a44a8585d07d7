/*
 * Ties the screen to its audio cache service and keeps serviceReady in step with the binding.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service and asks it to load this screen's cache file; a disconnect clears
 * pendingOperation.
 */
final class Audio48580CacheServiceConnection
        implements ServiceConnection
{
    final Audio48580 audio;

    Audio48580CacheServiceConnection(Audio48580 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder is cast to ServiceBinder, so the bound service must return that type or this
        // throws ClassCastException.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.serviceReady = true;
        // The file name is fixed, so every connection from this screen loads the same cache file.
        audio.audioCacheService.requestLoad("Audio48580_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The audioCacheService reference is kept after a disconnect; only the flag and the
        // pending operation are cleared, so callers must test serviceReady.
        audio.serviceReady = false;
        audio.pendingOperation = null;
    }
}
