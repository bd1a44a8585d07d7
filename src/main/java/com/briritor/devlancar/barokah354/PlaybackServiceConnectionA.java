/*
 * Connects Audio48929 to the playback service. On connect it stores the service, refreshes the
 * seek bar and controls, and starts progress updates if the player is Paused. It then reconciles
 * the playlists and finally calls onPlaybackServiceReady. On disconnect it only clears
 * serviceConnected.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionA
		implements ServiceConnection {
	private final Audio48929 audio;

	PlaybackServiceConnectionA(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		audio.audioService = (AudioService) binder.getService();
		audio.serviceConnected = true;

		audio.updateSeekBar();
		Audio48929.updateControls();

		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio48929.startProgressUpdates(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			// A missing or empty service playlist takes the activity's playlist. A matching one
			// replaces the activity's copy, so both sides share one object. Any other playlist is
			// left untouched.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.preparePlaylist();
				audio.audioService.applyPendingState(Audio48929.getPendingState());
			} else if (audio.playlist.matches(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.preparePlaylist();
				audio.audioService.applyPendingState(Audio48929.getPendingState());
				Audio48929.getPendingState();

				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Audio48929.getPendingState();
			// The list position and track info are restored only after the playlist choice above,
			// so they apply to the playlist that was finally kept.
			if (audio.pendingRefresh) {
				Audio48929.restoreListPosition(audio);
				Audio48929.restoreTrackInfo(audio);
			}
		}

		Audio48929.onPlaybackServiceReady(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceConnected = false;
	}
}
