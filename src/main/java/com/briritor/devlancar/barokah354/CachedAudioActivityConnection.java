package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CachedAudioActivityConnection
  implements ServiceConnection
{
  final Audio48893 activity;

  CachedAudioActivityConnection(Audio48893 paramAudio48893)
  {
    this.activity = paramAudio48893;
  }

  /**
   * The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw. The flag
   * is set before the load starts.
   */
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.activity.cacheBound = true;
    this.activity.cacheService.requestLoad("Audio48893_cache.dat");
    Audio48893 localAudio48893 = this.activity;
    Audio48893.access$4800();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared. cacheService keeps its last value.
    this.activity.cacheBound = false;
    Audio48893.access$7800(this.activity);
    Audio48893 localAudio48893 = this.activity;
    Audio48893.access$4800();
  }
}
