/*
 * Applies results from the Audio48576_PlaylistManager service to the Audio48576 screen.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED take the manager's static current playlist, reapply the
 * stored repeat and shuffle modes, sync it with the player service and redraw the list and
 * indicators. PLAYLIST_NOT_LOADED falls back to expandPlaylist. The refresh spinner shown by
 * expandPlaylist is hidden on PLAYLIST_EXPANDED and on an ERROR_EXPANDING status.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48576$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio48576 activity;

	public Audio48576$PlaylistManagerReceiver(Audio48576 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before activity.playlist is replaced, so it compares the service's
			// playlist with the old list: the new list is pushed to the service only if the
			// service had no playlist or held this same list.
			boolean isSameAsService = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes are read from shared preferences and overwrite whatever the loaded playlist
			// carried, so the user's last choice wins over the stored file.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist tempPlaylist = Audio48576_PlaylistManager.getCurrentPlaylist();

			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				// syncPlaylist carries the service's current track index and player state into the
				// new list before the list view shows it.
				activity.syncPlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the load path saves here; the expand path asks for saving through
				// SAVE_AFTER_EXPANDING in expandPlaylist.
				activity.savePlaylist();

				if (isSameAsService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}

				activity.updateSeekBar();

				// Restarts the paused blink when the service is paused on this list, as the Paused
				// state broadcast does.
				if ((activity.audioService != null) && (activity.isPlayingPlaylist()) &&
						(activity.audioService.getState() == PlayerState.Paused)) {

					if (activity.loadingIndicator != null) {
						activity.loadingIndicator.start();
					}
				}
			}
		} else if ("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isSameAsService = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist tempPlaylist = Audio48576_PlaylistManager.getCurrentPlaylist();

			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncPlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (isSameAsService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
			}

			// Runs even when the manager has no current playlist, so the spinner is hidden after
			// every expansion report.
			activity.hideRefreshProgress();
		} else if ("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.ERROR".equals(action)) {
			String result = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");

			if (result != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(result);

				switch (status) {
					// Only an expansion failure needs the spinner hidden; other statuses take no
					// action here.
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
