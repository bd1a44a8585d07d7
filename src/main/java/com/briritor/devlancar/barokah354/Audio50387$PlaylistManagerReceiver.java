/*
 * Applies the playlist manager's load, expand and error broadcasts to the activity. A loaded or
 * expanded playlist is taken from the manager's static slot, given the user's saved shuffle and
 * repeat modes, synced with the service and bound to the list. A successful load is also saved
 * back and refreshes the playback UI. A missing playlist falls back to an expansion, and an
 * expansion or an expansion error hides the refresh spinner.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50387$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio50387 activity;

    public Audio50387$PlaylistManagerReceiver(Audio50387 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_LOADED".
                equals(action)) {
            // Compatibility is judged against the old activity.playlist, before it is replaced
            // below. It is true when the service has no playlist or holds the same one, and false
            // when the service is unbound, which also keeps the later audioService calls from
            // running on null.
            boolean compatible = false;

            if (activity.audioService != null) {
                Playlist servicePlaylist =
                        activity.audioService.getPlaylist();
                compatible = ((servicePlaylist == null) ||
                        servicePlaylist.isSamePlaylist(activity.playlist));
            }

            // The modes are read before the swap, so the values saved in preferences override
            // whatever modes the loaded playlist carries.
            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist loadedPlaylist =
                    Audio50387_PlaylistManager.getLoadedPlaylist();

            // A null slot leaves the old playlist and the UI untouched.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());
                activity.updateIndicators();
                // Saving puts this playlist back into the manager's slot and sends a SAVE request
                // for the same file.
                activity.savePlaylist();

                if (compatible) {
                    activity.audioService.setPlaylist(activity.playlist);
                    // Reload if the playlist has changed
                    activity.audioService.commitPlaylist();
                }

                activity.updatePlaybackUi();
                // A paused service gets its time blinking after the UI refresh.
                if ((activity.audioService != null) &&
                        activity.isPlayingPlaylist() &&
                        activity.audioService.getState() ==
                        PlayerState.Paused) {
                    activity.startProgressTimer();
                }
            }
        } else if ("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
                equals(action)) {
            // With nothing to load, the playlist is expanded from resources instead; the EXPANDED
            // or ERROR broadcast that follows ends the spinner.
            activity.expandPlaylist();
        } else if ("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
                equals(action)) {
            // Same steps as the loaded case, except for two things: there is no save, because
            // expandPlaylist already asks the manager to save after expanding, and there is no
            // playback UI refresh.
            boolean compatible = false;

            if (activity.audioService != null) {
                Playlist servicePlaylist =
                        activity.audioService.getPlaylist();
                compatible = ((servicePlaylist == null) ||
                        servicePlaylist.isSamePlaylist(activity.playlist));
            }

            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist loadedPlaylist =
                    Audio50387_PlaylistManager.getLoadedPlaylist();

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());
                activity.updateIndicators();

                if (compatible) {
                    activity.audioService.setPlaylist(activity.playlist);
                    // Reload if the playlist has changed
                    activity.audioService.commitPlaylist();
                }
            }
            // Runs even when the slot is empty, so the spinner started by expandPlaylist stops
            // either way.
            activity.hideProgress();
        } else if ("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_SAVED".
                equals(action)) {
            // Ignore
        } else if ("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.ERROR".
                equals(action)) {
            String type = intent.getStringExtra(
                    "com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
            // Only ERROR_EXPANDING has an effect; a missing or unknown status ends handling.
            if (type != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(type);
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
