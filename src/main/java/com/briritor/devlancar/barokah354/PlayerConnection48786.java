/*
 * Syncs an Audio50387 screen with the player service when it binds. It stores the service,
 * refreshes the playback UI, reconciles the screen's playlist with the service's, optionally
 * starts track 0, and then updates the indicators. The playlist steps run only when the screen
 * already holds a playlist.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection48786 implements ServiceConnection {

    final Audio50387 audio;

    PlayerConnection48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.connected = true;
        audio.updatePlaybackUi();

        // A paused service gets the time blinking as soon as the screen binds.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startProgressTimer();
        }

        if (audio.playlist != null && audio.audioService != null) {
            // A non-empty service playlist that is not the same playlist matches neither branch,
            // so neither side's list changes.
            final Playlist remote = audio.audioService.getPlaylist();
            // Empty or missing service playlist: push the screen's. The same playlist: the service's
            // copy wins, replacing the screen's list and adapter.
            if (remote == null || remote.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.commitPlaylist();
                // Auto-play follows the shared static firstRun flag in both branches.
                audio.audioService.setAutoPlay(
                        Audio50387.firstRun);

            } else if (audio.playlist.isSamePlaylist(remote)) {
                audio.playlist = remote;
                audio.audioService.commitPlaylist();
                audio.audioService.setAutoPlay(
                        Audio50387.firstRun);

                final PlaylistAdapter adapter =
                        (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(remote);
                }
            }

            if (audio.needsListRestore) {
                // needsListRestore asks for one playback from index 0. It is cleared afterwards so
                // that a later reconnect does not start playback again.
                audio.playTrack(0);
                audio.needsListRestore = false;
            }
        }

        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService still refers to the old service.
        audio.connected = false;
    }
}
