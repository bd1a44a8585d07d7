package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound playback service and merges playlists once it connects.
 */
final class AudioServiceConnection
    implements ServiceConnection {

    final Audio48790 player;

    AudioServiceConnection(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        Audio48790.refreshPlaybackState();
        // A service found paused is resumed on connect.
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio48790.resumePlayback(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // If the service holds no tracks, it is given this playlist.
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.applyListState(Audio48790.updateListState());
            } else if (player.playlist.hasSameTracks(playlist)) {
                player.playlist = playlist;
                player.audioService.refresh();
                player.audioService.applyListState(Audio48790.updateListState());
                Audio48790.updateListState();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio48790.updateListState();
            // Saved playlist and list position are restored only when connected is set.
            if (player.connected) {
                Audio48790.restorePlaylistState(player);
                Audio48790.restoreListPosition(player);
            }
        }
        // Runs whether or not a playlist exists.
        Audio48790.finishConnect(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceBound = false;
    }
}
