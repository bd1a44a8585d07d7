/*
 * Handles result broadcasts from the playlist manager service for the host activity. LOADED and
 * EXPANDED both take the new playlist from the manager's static getPlaylist slot, reapply the
 * stored shuffle and repeat modes, pass it to the audio service and rebuild the list. NOT_LOADED
 * starts an expansion, so a failed load is followed by building the playlist again. EXPANDED and
 * the ERROR_EXPANDING status both hide the refresh spinner that expandPlaylist showed.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48578$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio48578 activity;
	
	public Audio48578$PlaylistManagerReceiver(Audio48578 hostActivity)
	{
		super();
		activity = hostActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean wasStarted;
		String action = intent.getAction();

		if ("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one. It is also true when the service has no playlist at all, and it
			// implies audioService is non-null for the push below.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
				wasStarted = true;
			else
				wasStarted = false;

			// The modes come from preferences, so the loaded playlist takes the user's stored
			// shuffle and repeat choice rather than whatever it was saved with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio48578_PlaylistManager.getPlaylist();
			
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist may keep the service's current track index. When wasStarted
				// is set, the playlist is then pushed and committed again.
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the load path saves here; expandPlaylist asks the manager to save after
				// expanding.
				activity.savePlaylist();
				
				if (wasStarted)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
				
				activity.updateControls();
				
				if (activity.audioService != null && activity.isServicePlayingHere())
				{
					PlayerState playlistState = activity.audioService.getState();
					
					if (playlistState == PlayerState.Paused)
					{
						// A paused service on this playlist gets its progress timer restarted, the
						// same as on a Paused state broadcast.
						if (activity.progressTimer != null)
							activity.progressTimer.start();
					}
				}
			}
		}
		else if ("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
				wasStarted = true;
			else
				wasStarted = false;

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist newPlaylist = Audio48578_PlaylistManager.getPlaylist();

			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (wasStarted)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString;

			statusString = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");

			if (statusString != null)
			{
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING has an effect,
				// and every other status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}}
