/*
 * Binds the player to the cache service. On connect it stores the service, marks it bound and asks
 * it to load the saved cache file, and on disconnect it clears the bound flag.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
    implements ServiceConnection {

    final Audio48790 player;

    CacheServiceConnection3(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.cacheServiceBound = true;
        // The file name is a fixed constant and is not derived from the player.
        player.audioCacheService.requestLoad("Audio48790_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        player.cacheServiceBound = false;
        // Drops the expand task. audioCacheService keeps its old reference.
        player.expandTask = null;
    }
}
