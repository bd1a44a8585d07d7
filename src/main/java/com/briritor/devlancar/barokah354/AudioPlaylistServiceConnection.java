/*
 * Runs when the audio service binds. It stores the service, sets serviceBound and refreshes the
 * seek bar. It starts the progress updater when the player is Paused and reconciles the activity's
 * playlist with the service's. It then plays the first track if a sync is pending and refreshes
 * the shuffle and repeat indicators.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlaylistServiceConnection
  implements ServiceConnection
{
  final Audio48747 activity;

  AudioPlaylistServiceConnection(Audio48747 activity)
  {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // Of the player states, only Paused starts progressUpdater here.
    if (this.activity.audioService.getState() == PlayerState.Paused)
      this.activity.progressUpdater.start();
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // A non-empty service playlist is adopted by the activity and the adapter only when
      // isSamePlaylist holds. Otherwise nothing is pushed.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (this.activity.playlist.isSamePlaylist(servicePlaylist))
        {
          // From here on the activity and the adapter hold the service's Playlist instance, not
          // their own.
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.commitPlaylist();
          // Auto-play follows the static isFirstRun flag in both branches.
          this.activity.audioService.setAutoPlay(Audio48747.isFirstRun);
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // An empty or missing service playlist is filled from the activity's playlist and
        // committed.
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.commitPlaylist();
        this.activity.audioService.setAutoPlay(Audio48747.isFirstRun);
      }
      // The pending sync is consumed after either branch: track 0 plays once, then the flag is
      // cleared.
      if (this.activity.pendingPlaylistSync)
      {
        this.activity.playTrack(0);
        this.activity.pendingPlaylistSync = false;
      }
    }
    // The indicators are refreshed even when the activity has no playlist.
    this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
    this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is cleared. audioService keeps its reference.
    this.activity.serviceBound = false;
  }
}
