package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48916CacheConnection implements ServiceConnection {

    final Audio48916 audio;

    Audio48916CacheConnection(Audio48916 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.cacheBound = true;

        // restore cached data
        audio.cacheService.requestLoad("Audio48916_cache.dat");

        Audio48916.getPlaybackKey();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        // cacheBound is already false by the time onCacheDisconnected runs.
        Audio48916.onCacheDisconnected(audio);

        Audio48916.getPlaybackKey();
    }

}
