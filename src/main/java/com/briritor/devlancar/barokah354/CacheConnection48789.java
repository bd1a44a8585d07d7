/*
 * Connects an Audio48789 screen to the cache service. On connect it stores the service, sets
 * connected and asks the service to load that screen's cache file. On disconnect it clears the
 * flag.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection48789 implements ServiceConnection {

    final Audio48789 audio;

    CacheConnection48789(final Audio48789 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        // Any binder that is not a ServiceBinder throws ClassCastException here, before the screen
        // is changed.
        audio.audioCacheService =
                (AudioCacheService) ((ServiceBinder) service).getService();
        audio.connected = true;
        audio.audioCacheService.requestLoad("Audio48789_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audio.connected = false;
        // Losing the service also drops the screen's expand task, not just the flag.
        audio.expandTask = null;
    }
}
