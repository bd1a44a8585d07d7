/*
 * Installs the playlist produced by the playlist manager service into the activity when the
 * manager's broadcasts arrive. Loaded and expanded results are both read from the manager's static
 * current playlist, given the saved shuffle and repeat modes, bound to the list and handed to the
 * audio service. A failed load triggers an expansion, and an expansion result or expansion error
 * clears the refresh spinner.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48790$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio48790 activity;

    public Audio48790$PlaylistManagerReceiver(Audio48790 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Each test calls equals on the constant, so a null action matches no branch.
        if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // the service only follows the new playlist when it is not playing a different one
            boolean updateService = !(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

            // Modes come from shared preferences, so the user's saved choice overrides whatever
            // the loaded playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();

            // updateService was computed from the playlist being replaced, before the assignment
            // below; computing it afterwards would compare the service with the new playlist
            // instead.
            Playlist internalPlaylist = Audio48790_PlaylistManager.getCurrentPlaylist();
            if (internalPlaylist != null)
            {
                this.activity.playlist = internalPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                // Keeps the service's current track selected in the new playlist and copies the
                // service's player state into it.
                this.activity.updateServicePlaylist(this.activity.playlist);

                // Creates or updates the adapter, restores the scroll position and may start track
                // 0 if a restore is pending.
                this.activity.restoreListState(this.activity.getListView());

                this.activity.updateIndicators();

                // Saved only in the loaded case; expandPlaylist passes SAVE_AFTER_EXPANDING, so
                // the manager stores an expanded list itself.
                this.activity.savePlaylist();

                // True only when the service reference is non-null, so the calls below do not see
                // a null service.
                if (updateService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.commitPlaylist();
                }

                this.activity.updateSeekBar();

                // Mirrors the Paused broadcast: restarts the progress timer when the service is
                // paused on this playlist.
                if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlayerState.Paused)
                {
                    if (this.activity.progressTimer != null)
                    {
                        this.activity.progressTimer.start();
                    }
                }
            }
        }
        else if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist could be loaded, so the manager is asked to build it from the
            // resource arrays.
            this.activity.expandPlaylist();
        }
        else if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // the service only follows the new playlist when it is not playing a different one
            boolean updateService = !(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();

            Playlist internalPlaylist = Audio48790_PlaylistManager.getCurrentPlaylist();
            if (internalPlaylist != null)
            {
                this.activity.playlist = internalPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                this.activity.updateServicePlaylist(this.activity.playlist);

                this.activity.restoreListState(this.activity.getListView());

                this.activity.updateIndicators();

                if (updateService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.commitPlaylist();
                }
            }

            // The spinner is cleared even when the manager has no current playlist.
            this.activity.hideProgress();
        }
        else if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // nothing
        }
        else if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // valueOf throws IllegalArgumentException for a status name it does not know.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                    // Only an expansion error has a visible effect: the spinner started by
                    // expandPlaylist is removed.
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
