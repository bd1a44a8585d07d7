/*
 * Handles the playlist manager's results for the owning Audio48935. A loaded or expanded playlist
 * is taken from Audio48935_PlaylistManager's static current playlist, given the activity's stored
 * shuffle and repeat modes, shown in the list and passed to the service. A failed load starts an
 * expansion, and an expansion error clears the refresh spinner.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48935$PlaylistManagerReceiver extends BroadcastReceiver {
 final Audio48935 activity;

 public Audio48935$PlaylistManagerReceiver(Audio48935 activity){
  super();
  this.activity=activity;
  }

  public void onReceive(Context context, Intent intent){
   String action = intent.getAction();
   if("com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
    // The service is handed the new playlist only when it was playing this activity's one.
    boolean newPlaylist = true;
    // This test reads activity.playlist before it is replaced below, so it compares the service's
    // playlist with the one shown until now; a null service also sets the flag false, which keeps
    // the later setPlaylist call off a null reference.
    if(activity.audioService == null ||
        ( (activity.audioService.getPlaylist() != null) &&
          (! activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) )){
          newPlaylist = false;
        }
        // Modes come from the activity's preferences and override whatever the loaded playlist
        // carried.
        RepeatMode repeatMode = activity.getRepeatMode();
        PlaylistMode shuffleMode = activity.getShuffleMode();
        Playlist pl =
          Audio48935_PlaylistManager.getCurrentPlaylist();
        if(pl != null){
          activity.playlist = pl;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(shuffleMode);
          // syncServicePlaylist may already hand the playlist over; the explicit setPlaylist below
          // repeats it when the flag is set.
          activity.syncServicePlaylist(activity.playlist);
          activity.updateListAdapter(activity.getListView());
          activity.updateShuffleIndicator(activity.getShuffleMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          // Only the load branch writes the playlist back through the manager.
          activity.savePlaylist();
          if(newPlaylist){
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.commitPlaylist();
          }
          activity.updateSeekBar();
          // When the service is paused on this playlist, the progress timer is restarted, just as
          // on a Paused state broadcast.
          if(activity.audioService != null &&
            activity.isPlayingPlaylist()){
              if(activity.audioService.getState() ==
                  PlayerState.Paused){
                    if (activity.progressTimer != null) {
                      activity.progressTimer.start();
                    }
              }
          }
        }
   } else if ("com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    // A failed load falls back to expanding the playlist from the resource arrays.
    activity.expandPlaylist();
   } else if("com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
    boolean newPlaylist = true;
    if(activity.audioService == null ||
        ( (activity.audioService.getPlaylist() != null) &&
          (! activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) )){
          newPlaylist = false;
        }
        RepeatMode repeatMode = activity.getRepeatMode();
        PlaylistMode shuffleMode = activity.getShuffleMode();
        Playlist pl =
          Audio48935_PlaylistManager.getCurrentPlaylist();
        if(pl != null){
          activity.playlist = pl;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(shuffleMode);
          activity.syncServicePlaylist(activity.playlist);
          activity.updateListAdapter(activity.getListView());
          activity.updateShuffleIndicator(activity.getShuffleMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          if(newPlaylist){
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.commitPlaylist();
          }
        }
        // The refresh spinner is hidden even when the manager provided no playlist.
        activity.hideRefreshProgress();
   } else if (
    "com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

    }
    else if("com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.ERROR".equals(action)){
     String status = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
     if(status != null){
      PlaylistStatus playlistStatus =
        PlaylistStatus.valueOf(status);
      switch(playlistStatus){
        case ERROR_EXPANDING:
          activity.hideRefreshProgress();
          break;
        default:
          break;
      }
     }
    }
  }
}
