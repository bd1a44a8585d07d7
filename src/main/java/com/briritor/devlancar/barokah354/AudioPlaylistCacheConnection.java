package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlaylistCacheConnection
  implements ServiceConnection
{
  final Audio48914 activity;

  AudioPlaylistCacheConnection(Audio48914 paramAudio48914)
  {
    this.activity = paramAudio48914;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw. The
    // load uses this activity's own file name.
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.activity.cacheBound = true;
    this.activity.cacheService.requestLoad("Audio48914_cache.dat");
    Audio48914 localAudio48914 = this.activity;
    Audio48914.access$4800();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared. cacheService keeps its last value.
    this.activity.cacheBound = false;
    Audio48914.access$7800(this.activity);
    Audio48914 localAudio48914 = this.activity;
    Audio48914.access$4800();
  }
}
