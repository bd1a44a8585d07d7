/*
 * Applies the playlist manager's results to the activity. After a load or an expand it takes the
 * manager's current playlist and reapplies the persisted repeat and shuffle modes. It then syncs
 * the playlist into the service and refreshes the list and indicators, handing the playlist to the
 * service again only when the service held the old one. A failed load starts an expand, and the
 * end of an expand, successful or not, hides the refresh spinner.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48932$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio48932 activity;

  public Audio48932$PlaylistManagerReceiver(Audio48932 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Worked out before the activity's playlist is replaced. It is false without a service, or
    // when the service holds a different playlist; a service with no playlist counts as matching.
    // For example, with the service on another playlist it is false, and syncServicePlaylist then
    // returns early, so the service keeps its own playlist.
    boolean playerPlaylistMatches = true;

    String action = intent.getAction();
    if ("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      if ((this.activity.audioService == null) || 
        ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
        playerPlaylistMatches = false;
      }

      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode shuffleMode = this.activity.getShuffleMode();
      Playlist playlist = Audio48932_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(shuffleMode);
        this.activity.syncServicePlaylist(this.activity.playlist);

        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateModeIndicators();
        // Only the load path saves here, because expandPlaylist already asks the manager to save
        // after expanding.
        this.activity.savePlaylist();
        // The flag is false whenever audioService is null, so this branch only runs when a service
        // exists.
        if (playerPlaylistMatches) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.commitPlaylist();
        }
        this.activity.updateSeekBar();
        // A service paused on this playlist restarts the blinking time after the reload.
        if ((this.activity.audioService != null) && (this.activity.isServicePlayingPlaylist()) && 
          (this.activity.audioService.getState() == PlayerState.Paused)) {
          this.activity.startProgressTimer();
        }
      }
    }
    else if ("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A playlist that could not be loaded is rebuilt by expanding it from the resource arrays.
      this.activity.expandPlaylist();
    }
    else if ("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || 
        ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
        playerPlaylistMatches = false;
      }

      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode shuffleMode = this.activity.getShuffleMode();

      Playlist playlist = Audio48932_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(shuffleMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateModeIndicators();
        if (playerPlaylistMatches) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.commitPlaylist();
        }
      }
      // The spinner is hidden even when the manager returned no playlist.
      this.activity.hideRefreshProgress();
    }
    else if ("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist is saved.
    }
    else if ("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusString = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
      if (statusString != null) {
        // valueOf throws if the STATUS extra is not the name of a PlaylistStatus; only
        // ERROR_EXPANDING has an effect.
        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        switch (status)
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
