/*
 * Binding callback that connects the player screen to the audio service and decides whose playlist
 * wins. On connect it refreshes the seekbar and restarts the progress timer if playback is paused.
 * It then reconciles playlists, replays the first track when a restore is pending, and redraws the
 * mode indicators.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Fires when the player screen binds to AudioService. Stores the
 * service, then either hands the activity's playlist to the service or,
 * if the service already holds a matching playlist, adopts the service's
 * playlist and updates the list adapter.
 */
final class PlayerServiceConnection implements ServiceConnection {
    PlayerServiceConnection(Audio48935 activity) {
        this.activity = activity;
    }


    public void onServiceConnected(ComponentName className, IBinder service) {
        AudioService newAudioService = (AudioService) ((ServiceBinder) service).getService();
        activity.audioService = newAudioService;
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.progressTimer.start();
        // With no activity playlist, both the playlist sync and the restore check are skipped.
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist pNewPlaylist = activity.audioService.getPlaylist();
            // An empty or absent service playlist means there is nothing to keep, so the
            // activity's list is pushed. A different non-empty playlist is left untouched.
            if ((pNewPlaylist == null) || pNewPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.commitPlaylist();
                activity.audioService.setAutoPlay(Audio48935.enabled);
            } else if (activity.playlist.isSamePlaylist(pNewPlaylist)) {
                // Adopting the service's instance means the activity and the adapter use the same
                // object the service plays from.
                activity.playlist = pNewPlaylist;
                activity.audioService.commitPlaylist();
                activity.audioService.setAutoPlay(Audio48935.enabled);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(pNewPlaylist);
            }
            // The flag is cleared after playTrack(0), so a later reconnect does not restart from
            // the first track.
            if (activity.needsSelectionRestore) {
                activity.playTrack(0);
                activity.needsSelectionRestore = false;
            }
        }
        // Runs on every connect, whether or not a playlist was synced.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }

    final Audio48935 activity;
}
