/*
 * Applies the playlist manager's broadcasts to the owning activity. After a load or an expansion,
 * the manager's current playlist replaces the activity's one and takes the repeat and shuffle
 * modes saved in preferences. It is then passed to the service, the list and the mode indicators.
 * A failed load starts an expansion, and expansion results or an ERROR_EXPANDING status hide the
 * action-bar progress; saved broadcasts match no branch.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48747$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio48747 activity;

    public Audio48747$PlaylistManagerReceiver(Audio48747 audio48747) {
        activity = audio48747;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean serviceLoaded;
        if ("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the swap: the service may take the new list when it holds none or
            // holds the same playlist as the activity's previous one.
            serviceLoaded = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read from preferences first, so the incoming playlist takes the user's
            // saved modes rather than its own.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            // The manager hands the playlist over through a static getter; null leaves the
            // activity's playlist, list and service as they were.
            Playlist newPlaylist = Audio48747_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // In this receiver only the loaded path saves; expandPlaylist already asks the
                // manager to save after expanding.
                activity.savePlaylist();
                if (serviceLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
                activity.updateSeekBar();
                // Restarts the timer that the service receiver also starts on a Paused broadcast,
                // when the reloaded playlist is the paused one.
                if (activity.audioService != null && activity.isCurrentPlaylistPlaying()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressUpdater != null)
                        activity.progressUpdater.start();
                }
            }
        } else if ("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is rebuilt by expansion; expandPlaylist
            // also shows the progress widget.
            activity.expandPlaylist();
        } else if ("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            serviceLoaded = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio48747_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (serviceLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
            }
            // Progress is hidden even when no playlist came back, so the spinner from
            // expandPlaylist does not stay on.
            activity.hideProgress();
        } else if (!"com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                PlaylistStatus status;
                try {
                    // An unknown status name ends handling quietly; of the known ones, only
                    // ERROR_EXPANDING has an effect here.
                    status = PlaylistStatus.valueOf(errorStatus);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
