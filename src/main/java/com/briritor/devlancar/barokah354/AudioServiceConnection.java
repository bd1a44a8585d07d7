/*
 * Wires the player to the playback service when the binding comes up. It stores the service, syncs
 * the seek bar, reconciles the two playlists and may start a pending restore. On disconnect only
 * serviceBound is cleared, and audioService keeps its reference.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection {

    final Audio48790 player;

    AudioServiceConnection(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
        player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        // A service found paused starts the time blink on connect.
        if (player.audioService.getState() == PlayerState.Paused) {
            player.progressTimer.start();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // An empty or missing service playlist takes the player's. A matching one replaces the
            // player's copy, so both share the service instance and the adapter shows it. A
            // different non-empty playlist is left as it is on both sides.
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.commitPlaylist();
                player.audioService.setAutoPlay(Audio48790.defaultEnabled);
            } else if (player.playlist.isSamePlaylist(playlist)) {
                player.playlist = playlist;
                player.audioService.commitPlaylist();
                player.audioService.setAutoPlay(Audio48790.defaultEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The first track is started only when restorePending is set, which then is cleared.
            if (player.restorePending) {
                player.playTrack(0);
                player.restorePending = false;
            }
        }
        player.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceBound = false;
    }
}
