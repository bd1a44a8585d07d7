/*
 * Reacts to the playlist manager's broadcasts for the owning Audio48886 activity. After a load or
 * an expansion it takes the manager's static current playlist, reapplies the modes stored in
 * preferences, lines it up with the service and redraws the list. A failed load starts an
 * expansion instead, whose own broadcast later comes back here. The service's playlist is replaced
 * only when the service had none or held the same playlist as the activity did before the swap, so
 * playback of a different playlist is left in place.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver class that receives and handles broadcasts coming from the
 * PlaylistManager and refreshes the list when a playlist is loaded or expanded.
 *
 */
public class Audio48886$PlaylistManagerReceiver extends BroadcastReceiver {

    /** The parent activity */
    final Audio48886 activity;

    /**
     * Constructor
     *
     * @param activ a Audio48886 object
     */
    public Audio48886$PlaylistManagerReceiver(Audio48886 activ) {
        super();
        activity = activ;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // Is this playlist active in the audioService?
            boolean serviceMatchesMain = false;
            // This test must run before activity.playlist is replaced below, because it compares
            // against the old playlist; with no bound service it stays false.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    serviceMatchesMain = true;
                } else {
                    serviceMatchesMain = false;
                }
            }

            // Playlist manager loaded playlist: refresh the list
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager returns its result through a static slot rather than in the broadcast;
            // null means there is nothing to show, and the list stays as it was.
            Playlist plist = Audio48886_PlaylistManager.getCurrentPlaylist();
            if (plist != null) {
                activity.playlist = plist;
                // The modes read from preferences before the swap overwrite whatever the new
                // playlist carries.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Lines up the new playlist's current index and player state with the service
                // before the list is redrawn.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // After a load, the playlist is written back through the manager.
                activity.savePlaylist();
                if (serviceMatchesMain) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
                activity.updateSeekBar();
                // A paused service leaves the time blinking after the refresh, as the Paused
                // broadcast would.
                if (activity.audioService != null &&
                        activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    activity.blinkProgressTime();
                }
            }
        } else if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // Without a usable saved playlist, it is rebuilt from the track resource arrays; the
            // EXPANDED broadcast completes the job.
            activity.expandPlaylist();
        } else if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            // Is this playlist active in the audioService?
            boolean serviceMatchesMain = false;
            // Same test as for a load, for the same reason.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    serviceMatchesMain = true;
                } else {
                    serviceMatchesMain = false;
                }
            }

            // Playlist manager expanded playlist: refresh the list
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist plist = Audio48886_PlaylistManager.getCurrentPlaylist();
            if (plist != null) {
                activity.playlist = plist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // Unlike a load, an expansion is not saved here, because expandPlaylist already
                // asks the manager to save after expanding.
                if (serviceMatchesMain) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
            }
            // The refresh spinner is hidden even when the manager returned no playlist.
            activity.hidePlaylistProgress();
        } else if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
        } else if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // An ERROR broadcast carries a PlaylistStatus name; without one, nothing happens.
            String temp = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
            if (temp != null) {
                // valueOf throws if the name is not a PlaylistStatus constant.
                PlaylistStatus errorType = PlaylistStatus.valueOf(temp);

                switch (errorType) {
                    // Only a failed expansion stops the spinner; other error types leave the
                    // screen unchanged.
                    case ERROR_EXPANDING:
                        activity.hidePlaylistProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
