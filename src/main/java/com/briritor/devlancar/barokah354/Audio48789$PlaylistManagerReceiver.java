/*
 * Reacts to the playlist manager's results for the activity. LOADED and EXPANDED both take
 * Audio48789_PlaylistManager.getCurrentPlaylist() as the activity's playlist, reapply the stored
 * repeat and shuffle modes, pass it to the service, and redraw the list and the mode indicators.
 * LOADED also saves the playlist and refreshes the playback controls, while EXPANDED ends the
 * refresh spinner. NOT_LOADED falls back to expanding the playlist, whose result later arrives as
 * EXPANDED, and an ERROR with status ERROR_EXPANDING only hides the spinner.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48789$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio48789 activity;
	
	public Audio48789$PlaylistManagerReceiver(Audio48789 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio48789 activity = this.activity;
        String action = intent.getAction();
        if ("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// This is computed before activity.playlist is replaced, so it tests the old playlist.
        	// It is true when the service has no playlist or already plays one with the same
        	// identity.
        	boolean musicActive = activity.audioService != null &&
    				(activity.audioService.getPlaylist() == null ||
    				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	
            // The modes come from the activity's preferences and override whatever the loaded
            // playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio48789_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
	        	activity.playlist.setRepeatMode(repeatMode); 
	        	activity.playlist.setPlaylistMode(playlistMode);
	        	activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();

				// Writes the playlist back through the manager, now carrying the reapplied modes.
				activity.savePlaylist();

	            if (musicActive) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.commitPlaylist();
	            }

				activity.updatePlaybackUi();
	    		// When the service is paused on this playlist, the position timer is started
	    		// through pausePositionTimer, the same call the Paused broadcast makes.
	    		if (activity.audioService != null && activity.isPlaylistActive() &&
	    				activity.audioService.getState() == PlayerState.Paused) {
	    			activity.pausePositionTimer();
	    		}
			}
        } else if ("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	activity.expandPlaylist();
        } else if ("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean musicActive = activity.audioService != null &&
    				(activity.audioService.getPlaylist() == null ||
    				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio48789_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
	        	activity.playlist.setRepeatMode(repeatMode); 
	        	activity.playlist.setPlaylistMode(playlistMode);
	        	activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();

	            if (musicActive) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.commitPlaylist();
	            }
			}
        	
        	// This runs even when no playlist came back, so an EXPANDED broadcast always clears
        	// the spinner.
        	activity.hideRefreshing();
        } else if (!"com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        		&& "com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String name = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
        	if (name != null) {
        		// valueOf throws for a status name that isn't a PlaylistStatus constant.
        		PlaylistStatus status = PlaylistStatus.valueOf(name);
        		switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
					default:
						break;
        		}
        	}
        }
	}
}
