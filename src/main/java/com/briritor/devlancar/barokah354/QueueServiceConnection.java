/*
 * Binding callback for the queue screen. It stores the bound audio service, refreshes the playback
 * controls, and starts the time blink when playback is paused. It then reconciles playlists the
 * same way as the player screen and plays the first track when needsSync is set. Auto-play is set
 * from the return value of isDebugCache.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Same flow as {@code PlayerServiceConnection} for the queue screen:
 * stores the service, then either hands the activity's playlist to the
 * service or, if the service already holds a matching playlist, adopts
 * the service's playlist and updates the list adapter.
 */
final class QueueServiceConnection implements ServiceConnection {
    QueueServiceConnection(Audio48955 activity) {
        this.activity = activity;
    }


    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updatePlaybackControls();
        Audio48955.isDebugPosition();
        // The blink starts only in the Paused state, so the time readout flashes while playback is
        // held.
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio48955.startTimeBlink(activity);
        // With no activity playlist, both the playlist sync and the needsSync check are skipped.
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist pNewPlaylist = activity.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by the activity's list. A different
            // non-empty playlist stays in the service untouched.
            if ((pNewPlaylist == null) || pNewPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.commitPlaylist();
                activity.audioService.setAutoPlay(Audio48955.isDebugCache());
            } else if (activity.playlist.isSamePlaylist(pNewPlaylist)) {
                // The activity switches to the service's instance, and the adapter is pointed at
                // the same object below.
                activity.playlist = pNewPlaylist;
                activity.audioService.commitPlaylist();
                activity.audioService.setAutoPlay(Audio48955.isDebugCache());
                Audio48955.isDebugCache();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(pNewPlaylist);
            }
            Audio48955.isDebugCache();
            // clearNeedsSync runs after playFirstTrack, so later reconnects do not restart from
            // the first track.
            if (activity.needsSync) {
                Audio48955.playFirstTrack(activity);
                Audio48955.clearNeedsSync(activity);
            }
        }
        // Runs on every connect, whether or not a playlist was synced.
        Audio48955.updateModeIndicators(activity);
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }

    final Audio48955 activity;
}
