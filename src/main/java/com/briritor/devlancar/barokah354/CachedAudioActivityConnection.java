/*
 * Receives the cache service binding for Audio48748, stores the service and asks it to load that
 * activity's cache file. trackInfoDialogShown is set true on connect and false on disconnect, so
 * it follows the binding.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CachedAudioActivityConnection
  implements ServiceConnection
{
  final Audio48748 activity;

  CachedAudioActivityConnection(Audio48748 activity)
  {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.trackInfoDialogShown = true;
    this.activity.audioCacheService.requestLoad("Audio48748_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.trackInfoDialogShown = false;
    // playlistTask is dropped on disconnect.
    this.activity.playlistTask = null;
  }
}
