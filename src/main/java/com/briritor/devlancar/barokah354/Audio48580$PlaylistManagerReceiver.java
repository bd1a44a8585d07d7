/*
 * Applies Audio48580_PlaylistManager results to the activity. A loaded or expanded playlist
 * replaces activity.playlist, takes the user's stored repeat and shuffle modes, and is handed to
 * AudioService through mergePlaylists so the player's current track carries over. A missing saved
 * playlist starts an expansion from resources, and an expansion error only clears the refresh
 * spinner. The loaded path also saves the playlist and refreshes the seek bar, while the expanded
 * path ends by hiding the spinner.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to be registered to get information from the playlist manager.
 *
 */
public class Audio48580$PlaylistManagerReceiver extends BroadcastReceiver
  {
    final Audio48580 activity;
    
    public Audio48580$PlaylistManagerReceiver(Audio48580 activity) {
      this.activity = activity;
    }
    
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Computed before activity.playlist is replaced, so it compares the player with the old
        // local playlist; it is true when the service has no playlist or holds this one.
        boolean syncPlayer = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
        // Modes are read from preferences before the swap so the stored user choice overrides
        // whatever the loaded playlist carried.
        RepeatMode repeatMode = this.activity.getRepeatMode();
        PlaylistMode mode = this.activity.getShuffleMode();
        Playlist refreshedPlaylist = Audio48580_PlaylistManager.getPlaylist();
        if (refreshedPlaylist != null)
        {
          this.activity.playlist = refreshedPlaylist;
          this.activity.playlist.setRepeatMode(repeatMode);
          this.activity.playlist.setPlaylistMode(mode);
          
          // activity.playlist is already refreshedPlaylist here, so mergePlaylists compares the
          // player's list against the new one.
          mergePlaylists(this.activity.playlist);
          
          this.activity.refreshList(this.activity.getListView());
          this.activity.updateShuffleIcon(this.activity.getShuffleMode());
          this.activity.updateRepeatIcon(this.activity.getRepeatMode());
          // Sends the merged playlist back to the manager so the file on disk matches the modes
          // and current index set above.
          this.activity.savePlaylist();
          if (syncPlayer)
          {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.commitPlaylist();
          }
          this.activity.updateSeekBar();
          boolean showingPlay;
          if (this.activity.audioService != null)
          {
            showingPlay = this.activity.isPlayingPlaylist();
            // A paused player of this playlist restarts the blink timer, since the redraw above
            // does not restore it.
            if ((showingPlay) && (this.activity.audioService.getState() == PlayerState.Paused) && (this.activity.seekController != null)) {
              this.activity.seekController.start();
            }
          }
        }
      }
      else if ("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // No saved playlist could be loaded, so one is built again from the resource arrays;
        // PLAYLIST_EXPANDED arrives when that finishes.
        this.activity.expandPlaylist();
      }
      else if ("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same swap as the loaded case but without saving or seek bar work; the manager was
        // already asked to save after expanding.
        boolean syncPlayer = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
        RepeatMode repeatMode = this.activity.getRepeatMode();
        PlaylistMode mode = this.activity.getShuffleMode();
        Playlist refreshedPlaylist = Audio48580_PlaylistManager.getPlaylist();
        if (refreshedPlaylist != null)
        {
          this.activity.playlist = refreshedPlaylist;
          this.activity.playlist.setRepeatMode(repeatMode);
          this.activity.playlist.setPlaylistMode(mode);
          
          mergePlaylists(this.activity.playlist);
          
          this.activity.refreshList(this.activity.getListView());
          this.activity.updateShuffleIcon(this.activity.getShuffleMode());
          this.activity.updateRepeatIcon(this.activity.getRepeatMode());
          if (syncPlayer)
          {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.commitPlaylist();
          }
        }
        // Runs even when the manager returned no playlist, so the spinner never stays on after an
        // expansion.
        this.activity.hideRefreshProgress();
      }
      else if ((!"com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String statusString = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
        if (statusString != null)
        {
          // valueOf throws on a STATUS extra that names no PlaylistStatus constant; a missing
          // extra is skipped by the null check above.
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
    
    // Moves the player onto the new playlist, keeping its current track selected
    private void mergePlaylists(Playlist newPlaylist)
    {
      if ((this.activity.audioService != null) && (newPlaylist != null))
      {
        Playlist playerPlaylist = this.activity.audioService.getPlaylist();
        if (playerPlaylist != null)
        {
          Playlist.prepareComparison();
          // When the player's list equals the new one, no index matching is needed and only the
          // player state is copied.
          if (!playerPlaylist.equals(this.activity.playlist))
          {
            // A different playlist stays in the player untouched, and the method returns without
            // calling setPlaylist.
            if (!playerPlaylist.isSamePlaylist(newPlaylist)) {
              return;
            }
            int index = playerPlaylist.getCurrentIndex();
            // The player's stored index is trusted only if its item is the service's current item;
            // for example, index 3 holding a different track than the one playing forces a lookup
            // of the playing item in the new list, first by item and then by URI.
            if ((index == -1) || (!AudioItem.isSameItem(playerPlaylist.getItem(index), this.activity.audioService.getCurrentItem())))
            {
              AudioItem item = this.activity.audioService.getCurrentItem();
              index = -1;
              if (item != null)
              {
                index = newPlaylist.indexOf(item);
                if (index == -1) {
                  index = newPlaylist.indexOfUri(item.getUri());
                }
              }
            }
            // An index of -1, or one outside the new list, leaves the new playlist's own current
            // index as it is.
            if (newPlaylist.isValidIndex(index)) {
              newPlaylist.setCurrentIndex(index);
            }
          }
          // Copying the state lets the new playlist report the same playing, paused or stopped
          // status as the one it replaces.
          newPlaylist.setPlayerState(this.activity.audioService.getState());
        }
        this.activity.audioService.setPlaylist(newPlaylist);
        this.activity.audioService.commitPlaylist();
      }
    }
  }
