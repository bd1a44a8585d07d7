package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48578PlaybackConnection implements ServiceConnection {

    Audio48578PlaybackConnection(Audio48578 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Stores the bound service and syncs the controls and paused state first. Then it reconciles
     * the playlists.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        this.activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        this.activity.isServiceBound = true;
        this.activity.updateControls();
        Audio48578.refreshView();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio48578.showPausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this activity's playlist.
            // Playback is then reset to the current index.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                AudioService service = this.activity.audioService;
                service.setCurrentIndex(Audio48578.getCurrentIndex());
            } else if (this.activity.playlist.matches(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.reset();
                AudioService service = this.activity.audioService;
                service.setCurrentIndex(Audio48578.getCurrentIndex());
                Audio48578.getCurrentIndex();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio48578.getCurrentIndex();
            // A selection deferred until binding is restored here and then cleared.
            if (this.activity.needsReload) {
                Audio48578.restorePendingSelection(this.activity);
                Audio48578.finishPendingSelection(this.activity);
            }
        }
        // Runs whether or not any playlist reconciliation happened.
        Audio48578.onServiceReady(this.activity);
    }

    /**
     * Only the flag is cleared, and audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.isServiceBound = false;
    }

    final Audio48578 activity;
}
