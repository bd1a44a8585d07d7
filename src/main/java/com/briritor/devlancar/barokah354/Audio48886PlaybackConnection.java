/*
 * On binding to the playback service, it stores the service, refreshes the seek bar and reconciles
 * the activity's playlist with the service's. An empty or missing service playlist is replaced by
 * the activity's. A matching one is adopted by the activity and its list adapter. In both cases
 * the playlist is committed and autoplay is set from Audio48886.sAllowed.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48886PlaybackConnection
  implements ServiceConnection
{
  final Audio48886 audio;

  Audio48886PlaybackConnection(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.bound = true;
    this.audio.updateSeekBar();
    // A paused service triggers blinkProgressTime so the time label reflects the pause.
    if (this.audio.audioService.getState() == PlayerState.Paused)
      this.audio.blinkProgressTime();
    // audioService was dereferenced just above, so in practice only a null playlist skips this
    // block.
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      // If the service holds a non-empty playlist that is not the same one, neither side changes
      // and no commit or autoplay call is made.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's copy of the same playlist
        if (this.audio.playlist.isSamePlaylist(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.commitPlaylist();
          this.audio.audioService.setAutoPlay(Audio48886.sAllowed);
          PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.commitPlaylist();
        this.audio.audioService.setAutoPlay(Audio48886.sAllowed);
      }
      if (this.audio.pendingResume)
      {
        this.audio.playTrack(0);
        // The flag is cleared after playTrack(0), so a later reconnect does not restart track 0.
        this.audio.pendingResume = false;
      }
    }
    // The indicators are refreshed even when the playlist block was skipped.
    this.audio.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.bound = false;
  }
}
