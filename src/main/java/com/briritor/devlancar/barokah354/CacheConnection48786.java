package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this screen's own cache file.
 */
final class CacheConnection48786 implements ServiceConnection {

    final Audio48786 audio;

    CacheConnection48786(final Audio48786 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        audio.audioCacheService =
                (AudioCacheService) ((ServiceBinder) service).getService();
        audio.connected = true;
        audio.audioCacheService.requestLoad("Audio48786_cache.dat");

        Audio48786.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audio.connected = false;
        // Losing the service also clears the screen's cache link, not just the flag.
        audio.clearCacheConnection();

        Audio48786.getPlaybackMode();
    }
}
