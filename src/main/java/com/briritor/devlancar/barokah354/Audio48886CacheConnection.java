/*
 * Handles the cache-service binding for Audio48886. On connect it takes the service from the
 * binder, marks it bound and asks it to load the named cache file. On disconnect it clears the
 * bound flag and the item loader.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48886CacheConnection
  implements ServiceConnection
{
  final Audio48886 audio;

  Audio48886CacheConnection(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
    // ClassCastException.
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.cacheServiceBound = true;
    this.audio.audioCacheService.requestLoad("Audio48886_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Cleared before itemLoader is dropped, so that step already sees the service as gone.
    this.audio.cacheServiceBound = false;
    this.audio.itemLoader = null;
  }
}
