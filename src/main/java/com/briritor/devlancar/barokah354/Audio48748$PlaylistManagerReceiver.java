/*
 * Applies the results that Audio48748_PlaylistManager broadcasts after loading, expanding or
 * saving the playlist. The playlist itself does not travel in the intent; it is read from the
 * manager's static getCurrentPlaylist slot. A loaded or expanded playlist replaces
 * activity.playlist, takes the repeat and shuffle modes stored in preferences, is handed to the
 * service and redrawn, while a failed load falls back to expanding from the resource arrays.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48748$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio48748 activity;

   public Audio48748$PlaylistManagerReceiver(Audio48748 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, since afterwards the check would compare
         // against the new playlist; a bound service holding no playlist counts as being on it.
         boolean wasOnPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
         // Modes are read from preferences first so the stored choices override whatever the
         // loaded playlist carried.
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist loaded = Audio48748_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            // syncServicePlaylist already hands the playlist to a bound service when it holds no
            // playlist or the same one; the wasOnPlaylist branch below sets and commits it again.
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.updateListAdapter(this.activity.getListView());
            this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
            this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
            // Only this load path saves at once; the expand request sent by expandPlaylist carries
            // SAVE_AFTER_EXPANDING instead.
            this.activity.savePlaylist();
            if(wasOnPlaylist) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.commitPlaylist();
            }

            this.activity.updateSeekBar();
            // A paused service on this playlist gets its progressUpdater started again, as the
            // paused state broadcast does.
            if(this.activity.audioService != null && this.activity.isServiceOnPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
               if(this.activity.progressUpdater != null) {
                  this.activity.progressUpdater.start();
               }
            }
         }
      } else if("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // With no usable saved playlist it is rebuilt from the resource arrays; that result comes
         // back later as PLAYLIST_EXPANDED.
         this.activity.expandPlaylist();
      } else if("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean wasOnPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist expanded = Audio48748_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.activity.playlist = expanded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.updateListAdapter(this.activity.getListView());
            this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
            this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
            if(wasOnPlaylist) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.commitPlaylist();
            }
         }

         // The refresh spinner is hidden even when the manager offers no expanded playlist.
         this.activity.hideRefreshProgress();
      } else if(!"com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         if("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.ERROR".equals(action)) {
        	  String status = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
        	 if(status != null) {
        		  // STATUS must name a PlaylistStatus constant or valueOf throws; only
        		  // ERROR_EXPANDING hides the spinner, other statuses and a missing extra change
        		  // nothing.
        		  PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        		  switch(playlistStatus) {
              case ERROR_EXPANDING:
                  this.activity.hideRefreshProgress();
                  break;
              default:
                  return;
              }
        	 } else {
        		  return;
        	 }
         }
      }

   }
}
