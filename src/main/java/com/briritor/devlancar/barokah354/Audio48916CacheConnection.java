/*
 * Connects the activity to the cache service. On connect it takes the service from the binder,
 * sets serviceFlag and asks the service to load the activity's saved cache file. On disconnect it
 * clears serviceFlag and expandTask.
 */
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
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.serviceFlag = true;

        // restore cached data
        audio.audioCacheService.requestLoad("Audio48916_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceFlag = false;
        audio.expandTask = null;
    }

}
