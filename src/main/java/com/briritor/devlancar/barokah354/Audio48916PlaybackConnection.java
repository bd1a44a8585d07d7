/*
 * Hooks the activity up to the playback service once it is bound. It stores the service, refreshes
 * the seek bar and starts the progress timer if playback is paused. It then reconciles playlists:
 * an empty service gets the activity's playlist, and a matching one replaces the activity's copy
 * and the adapter's. A pending auto-play request then plays index 0. Finally the shuffle and
 * repeat icons are refreshed from the current modes.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service Connection callback
final class Audio48916PlaybackConnection implements ServiceConnection {

    final Audio48916 audio;

    Audio48916PlaybackConnection(Audio48916 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {

        audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();

        // service is paused
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.progressTimer.start();
        }

        // With no activity playlist, reconciliation and the pending auto-play are both skipped.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist p = audio.audioService.getPlaylist();

            if (p == null || p.size() == 0) { // service has no playlist yet, hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.commitPlaylist();
                audio.audioService.setAutoPlay(Audio48916.enabled);

            } else if (audio.playlist.isSamePlaylist(p)) {
                // Taking the service's instance makes the activity, the adapter and the service
                // share one playlist object. A non-empty service playlist that differs is left
                // untouched, with no commit and no auto-play change.
                audio.playlist = p;
                audio.audioService.commitPlaylist();
                audio.audioService.setAutoPlay(Audio48916.enabled);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }

            // Auto-play runs after reconciliation, so index 0 is taken from whichever playlist is
            // now held. The flag is cleared so that a later reconnect does not start playback
            // again.
            if (audio.pendingAutoPlay) {
                audio.playTrackAt(0);
                audio.pendingAutoPlay = false;
            }
        }

        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceConnected = false;
    }
}
