/*
 * Syncs the activity with the playback service once it binds. It stores the service, refreshes the
 * seek bar, starts loadingIndicator if playback is paused, and reconciles playlists so the service
 * and the list adapter end up with the same one. A pending selection then starts track 0, and the
 * shuffle and repeat indicators are refreshed from the current modes.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48576PlaybackConnection implements ServiceConnection {

    Audio48576PlaybackConnection(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // Only the Paused state starts loadingIndicator here.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.loadingIndicator.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this activity's playlist.
            // The service then commits it and takes the initialized flag as its auto-play.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.commitPlaylist();
                this.activity.audioService.setAutoPlay(Audio48576.initialized);
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.commitPlaylist();
                this.activity.audioService.setAutoPlay(Audio48576.initialized);
                PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // pendingSelection starts the first track once and is then cleared.
            if (this.activity.pendingSelection) {
                this.activity.playTrack(0);
                this.activity.pendingSelection = false;
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }

    final Audio48576 activity;
    
}
