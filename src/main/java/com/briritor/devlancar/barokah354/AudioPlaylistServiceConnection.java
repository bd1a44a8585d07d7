package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlaylistServiceConnection
  implements ServiceConnection
{
  final Audio48747 activity;

  AudioPlaylistServiceConnection(Audio48747 paramAudio48914)
  {
    this.activity = paramAudio48914;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The service and the flag are set first. Everything below reads audioService.
    this.activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    if (this.activity.audioService.getState() == PlayerState.Paused)
      this.activity.progressUpdater.start();
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist1 = this.activity.audioService.getPlaylist();
      // A non-empty service playlist is adopted by the activity and the adapter only when
      // isSamePlaylist holds. Otherwise nothing is pushed.
      if ((localPlaylist1 != null) && (localPlaylist1.size() != 0))
      {
        boolean bool = this.activity.playlist.isSamePlaylist(localPlaylist1);
        if (bool)
        {
          this.activity.playlist = localPlaylist1;
          this.activity.audioService.commitPlaylist();
          AudioService localAudioService1 = this.activity.audioService;
          localAudioService1.setAutoPlay(Audio48747.isFirstRun);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist1);
        }
      }
      else
      {
        // An empty or missing service playlist is filled from the activity's playlist and
        // committed.
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.commitPlaylist();
        AudioService localAudioService2 = this.activity.audioService;
        localAudioService2.setAutoPlay(Audio48747.isFirstRun);
      }
      // A pending selection is restored only after the playlist is settled, so it applies to the
      // list now in use.
      if (this.activity.pendingPlaylistSync)
      {
        this.activity.playTrack(0);
        this.activity.pendingPlaylistSync = false;
      }
    }
    // Runs on every connect, even without a playlist.
    this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
    this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.serviceBound = false;
  }
}
