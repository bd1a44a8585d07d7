/*
 * Connects Audio48917 to the cache service. On connect it stores the service, sets cacheBound and
 * requests loading of its saved cache file. On disconnect it clears cacheBound and lets
 * onCacheDisconnected react. Both paths call the static getPlaybackKey and discard its result.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48917CacheConnection implements ServiceConnection {

    final Audio48917 audio;

    Audio48917CacheConnection(Audio48917 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.cacheBound = true;

        // restore cached data
        audio.cacheService.requestLoad("Audio48917_cache.dat");

        Audio48917.getPlaybackKey();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        Audio48917.onCacheDisconnected(audio);

        Audio48917.getPlaybackKey();
    }

}
