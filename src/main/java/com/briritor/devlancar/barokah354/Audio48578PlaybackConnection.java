/*
 * Syncs the activity with the playback service once it binds. It stores the service, refreshes the
 * controls, starts progressTimer if playback is paused, and reconciles playlists so the service
 * and the list adapter share one instance. A pending reload then starts track 0, and the shuffle
 * and repeat indicators are refreshed from the current modes.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48578PlaybackConnection implements ServiceConnection {

    Audio48578PlaybackConnection(Audio48578 activity) {
        super();
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.isServiceBound = true;
        this.activity.updateControls();
        // Only the Paused state starts progressTimer here.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTimer.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this activity's playlist.
            // The service then commits it and takes the first-launch flag as its auto-play.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.commitPlaylist();
                this.activity.audioService.setAutoPlay(Audio48578.sFirstLaunch);
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.commitPlaylist();
                this.activity.audioService.setAutoPlay(Audio48578.sFirstLaunch);
                PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // needsReload starts the first track once and is then cleared.
            if (this.activity.needsReload) {
                this.activity.playTrack(0);
                this.activity.needsReload = false;
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.isServiceBound = false;
    }

    final Audio48578 activity;
}
