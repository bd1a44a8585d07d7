/*
 * Receives the cache service binding for Audio48747, stores the service in audioCache, sets
 * cacheServiceBound and asks the service to load its cache file.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlaylistCacheConnection
  implements ServiceConnection
{
  final Audio48747 activity;

  AudioPlaylistCacheConnection(Audio48747 activity)
  {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioCache = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.cacheServiceBound = true;
    // The load is requested only after audioCache and the flag are set.
    this.activity.audioCache.requestLoad("Audio48747_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared. audioCache keeps its last value.
    this.activity.cacheServiceBound = false;
    // Any current task is dropped on disconnect.
    this.activity.currentTask = null;
  }
}
