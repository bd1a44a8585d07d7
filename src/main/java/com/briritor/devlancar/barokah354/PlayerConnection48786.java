package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to the screen and reconciles the two playlists.
 */
final class PlayerConnection48786 implements ServiceConnection {

    final Audio48786 audio;

    PlayerConnection48786(final Audio48786 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        // Assumes the service's binder is a ServiceBinder; any other binder fails the cast.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updatePlaybackUi();

        Audio48786.refreshPlaybackState();

        // A paused service is resumed as soon as the screen binds.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.resumePlayback();
        }

        if (audio.playlist != null && audio.audioService != null) {
            final Playlist remote = audio.audioService.getPlaylist();
            // Empty or missing service playlist: push the screen's. Differing one: the service
            // wins, replacing the screen's list and adapter.
            if (remote == null || remote.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setMode(
                        Audio48786.getPlaybackMode());

            } else if (audio.playlist.differs(remote)) {
                audio.playlist = remote;
                audio.audioService.refreshPlaylist();
                audio.audioService.setMode(
                        Audio48786.getPlaybackMode());
                Audio48786.getPlaybackMode();

                final PlaylistAdapter adapter =
                        (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.replacePlaylist(remote);
                }
            }

            Audio48786.getPlaybackMode();

            if (audio.needsResync) {
                audio.resyncPlayback();
                audio.resyncTrackInfo();
            }
        }

        audio.finishConnecting();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audio.serviceBound = false;
    }
}
