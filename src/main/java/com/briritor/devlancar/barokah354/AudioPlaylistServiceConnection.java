package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlaylistServiceConnection
  implements ServiceConnection
{
  final Audio48914 activity;

  AudioPlaylistServiceConnection(Audio48914 paramAudio48914)
  {
    this.activity = paramAudio48914;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The service and the flag are set first. Everything below reads audioService.
    this.activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    Audio48914.access$4000();
    if (this.activity.audioService.getState() == PlayerState.Paused)
      Audio48914.access$6800(this.activity);
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist1 = this.activity.audioService.getPlaylist();
      // A non-empty service playlist is adopted by the activity and the adapter only when
      // shouldReplaceWith allows. Otherwise nothing is pushed.
      if ((localPlaylist1 != null) && (localPlaylist1.size() != 0))
      {
        boolean bool = this.activity.playlist.shouldReplaceWith(localPlaylist1);
        if (bool)
        {
          this.activity.playlist = localPlaylist1;
          this.activity.audioService.preparePlaylist();
          AudioService localAudioService1 = this.activity.audioService;
          localAudioService1.setPlaybackMode(Audio48914.access$4800());
          Audio48914.access$4800();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist1);
        }
      }
      else
      {
        // An empty or missing service playlist is filled from the activity's playlist and
        // prepared.
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.preparePlaylist();
        AudioService localAudioService2 = this.activity.audioService;
        localAudioService2.setPlaybackMode(Audio48914.access$4800());
      }
      Audio48914.access$4800();
      // A pending selection is restored only after the playlist is settled, so it applies to the
      // list now in use.
      if (this.activity.restoreSelectionPending)
      {
        Audio48914.access$7600(this.activity);
        Audio48914.access$7700(this.activity);
      }
    }
    // Runs on every connect, even without a playlist.
    Audio48914.access$7100(this.activity);
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.serviceBound = false;
  }
}
