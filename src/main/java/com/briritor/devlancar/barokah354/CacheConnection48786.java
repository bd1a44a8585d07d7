/*
 * Connects an Audio50387 screen to the cache service. On connect it stores the service, sets
 * serviceBound and asks the service to load that screen's cache file. On disconnect it clears the
 * flag.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection48786 implements ServiceConnection {

    final Audio50387 audio;

    CacheConnection48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        // Any binder that is not a ServiceBinder throws ClassCastException here, before the screen
        // is changed.
        audio.cacheService =
                (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.cacheService.requestLoad("Audio50387_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audio.serviceBound = false;
        // Losing the service also drops the screen's pending playlist task, not just the flag.
        audio.pendingPlaylistTask = null;
    }
}
