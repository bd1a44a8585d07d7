/*
 * Installs the playlist that the playlist manager service has loaded or expanded into the player
 * activity and hands it to the audio service. LOADED and EXPANDED broadcasts take the playlist the
 * manager holds statically, reapply the activity's stored shuffle and repeat modes, sync it with
 * the service, refresh the list and mode icons, and may commit it to the service again. NOT_LOADED
 * starts an expansion, whose result later arrives as EXPANDED. An ERROR carrying ERROR_EXPANDING
 * ends the refresh spinner.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48773$PlaylistManagerReceiver extends
		BroadcastReceiver {

	final Audio48773 activity;

	/**
	 * Constructor
	 * 
	 * @param player
	 *            Context of calling activity.
	 */
	public Audio48773$PlaylistManagerReceiver(
			Audio48773 player) {
		super();
		activity = player;
	}

	/**
	 * If a playlist has been expanded or loaded, then show it and hand it to
	 * the audio service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {

			// Computed before activity.playlist is replaced, so it compares the service against
			// the old playlist: true when the service has no playlist or holds that one, false
			// with no service. Only when true is the new playlist set and committed again below.
			boolean repeat = activity.audioService == null ? false
					: (activity.audioService.getPlaylist() == null ? true
							: activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity
					.getPlaylistMode();
			Playlist servicePlaylist = Audio48773_PlaylistManager
					.getCurrentPlaylist();
			// When the manager holds no playlist the activity keeps its current one and nothing
			// else happens.
			if (servicePlaylist != null) {
				activity.playlist = servicePlaylist;

				// Pick up the same settings that you were initialized with.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity
						.getPlaylistMode());

				activity.updateRepeatIcon(activity.getRepeatMode());

				// Only the loaded path saves here; expandPlaylist already asks the manager to save
				// after expanding.
				activity.savePlaylist();

				// repeat is false when audioService is null, so this call only runs with a service
				// present.
				if (repeat) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}

				activity.updateSeekBar();

				// Restarts the blinking indicator when the service is paused on this playlist, as
				// the Paused state broadcast does.
				if (activity.audioService != null
						&& activity.isPlaylistActive()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.loadingIndicator != null) {
						activity.loadingIndicator.start();
					}
				}
			}
		} else if ("com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// No playlist was loaded. Expand and save the current one.
			activity.expandPlaylist();
		} else if ("com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			boolean repeat = activity.audioService == null ? false
					: (activity.audioService.getPlaylist() == null ? true
							: activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity
					.getPlaylistMode();

			Playlist servicePlaylist = Audio48773_PlaylistManager
					.getCurrentPlaylist();
			if (servicePlaylist != null) {
				activity.playlist = servicePlaylist;

				// Pick up the same settings that you were initialized with.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity
						.getPlaylistMode());

				activity.updateRepeatIcon(activity.getRepeatMode());

				if (repeat) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
			}
			// The spinner is hidden whether or not the manager returned a playlist.
			activity.hideRefreshProgress();
		} else if (!"com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches here; PLAYLIST_SAVED is ignored. STATUS must name a
			// PlaylistStatus constant or valueOf throws, and only ERROR_EXPANDING has an effect.
			String statusStr = intent
					.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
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
