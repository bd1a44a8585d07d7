/*
 * Connects Audio48932 to the playback service. On connect it stores the service, updates the seek
 * bar and starts the progress timer if the player is Paused. It then reconciles the playlists,
 * plays track 0 once if asked, and updates the mode indicators. On disconnect it only clears
 * serviceBound.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB
		implements ServiceConnection {
	private final Audio48932 audio;

	PlaybackServiceConnectionB(Audio48932 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		audio.audioService = (AudioService) binder.getService();
		audio.serviceBound = true;

		audio.updateSeekBar();

		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.startProgressTimer();
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			// A non-empty service playlist is adopted only when isSamePlaylist holds; otherwise it
			// is left as is. A null or empty one is replaced by the activity's playlist. Both
			// adopting paths commit and then set auto-play from the static initialized flag.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (audio.playlist.isSamePlaylist(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.commitPlaylist();
					audio.audioService.setAutoPlay(Audio48932.initialized);

					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.commitPlaylist();
				audio.audioService.setAutoPlay(Audio48932.initialized);
			}

			// needsPlaylistReload asks once for the first track to be played, and is then cleared.
			if (audio.needsPlaylistReload) {
				audio.playTrack(0);
				audio.needsPlaylistReload = false;
			}
		}

		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
