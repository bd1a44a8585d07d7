/*
 * Reacts to the playlist manager service's broadcasts for the Audio48955 screen. On a loaded or
 * expanded result, it takes the playlist from Audio48955_PlaylistManager.getCurrentPlaylist and
 * gives it the repeat and shuffle modes stored in preferences. It then syncs the playlist with the
 * audio service and shows it in the list. A not-loaded result starts an expansion, whose
 * PLAYLIST_EXPANDED broadcast comes back here. Only the load path saves the playlist again, and
 * only the expand path and an ERROR_EXPANDING error hide the refresh progress.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48955$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio48955 activity;
    
    public Audio48955$PlaylistManagerReceiver(final Audio48955 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // needSync is worked out before activity.playlist is replaced. It holds when the
            // service has no playlist or still holds this screen's old one, so only then does the
            // service get the new list below. A service playing another playlist keeps it.
            final boolean needSync = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // The modes come from the shared preferences, so the user's stored choices replace
            // whatever modes the loaded playlist carries.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlaylistMode shuffleMode = this.activity.getShuffleMode();
            final Playlist currentPlaylist = Audio48955_PlaylistManager.getCurrentPlaylist();
            // If the manager holds no current playlist, this broadcast changes nothing.
            if (null != currentPlaylist) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                // syncServicePlaylist moves the service's current track index and player state
                // onto the new playlist before the list redraws from it.
                Audio48955.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio48955.refreshListAdapter(this.activity, this.activity.getListView());
                Audio48955.updateModeIndicators(this.activity);
                // The loaded playlist, now carrying the preference modes, is written back through
                // the manager's SAVE action.
                this.activity.savePlaylist();
                if (needSync) {
                    // setPlaylist followed by commitPlaylist is the same pair this screen uses
                    // wherever it replaces the service's playlist.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.commitPlaylist();
                }
                final Audio48955 activity = this.activity;
                Audio48955.isDebugPlayback();
                this.activity.updatePlaybackControls();
                final Audio48955 activity2 = this.activity;
                Audio48955.isDebugPosition();
                // A paused service restarts the time blink, matching the Paused branch of the
                // audio service receiver.
                if (null != this.activity.audioService && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio48955.startTimeBlink(this.activity);
                }
                final Audio48955 activity3 = this.activity;
                Audio48955.isDebugCache();
            }
        }
        else if ("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved file, the screen builds the playlist from its resource arrays;
            // the result comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        }
        else if ("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // needSync has the same meaning as in the loaded branch and is likewise worked out
            // before the playlist field changes.
            final boolean needSync = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlaylistMode shuffleMode = this.activity.getShuffleMode();
            final Playlist currentPlaylist = Audio48955_PlaylistManager.getCurrentPlaylist();
            if (null != currentPlaylist) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                Audio48955.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio48955.refreshListAdapter(this.activity, this.activity.getListView());
                Audio48955.updateModeIndicators(this.activity);
                if (needSync) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.commitPlaylist();
                }
                final Audio48955 activity4 = this.activity;
                Audio48955.isDebugCache();
            }
            // The progress started by expandPlaylist is hidden even when the manager returned no
            // playlist.
            this.activity.hideProgress();
        }
        else if (!"com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch, because PLAYLIST_SAVED is excluded first; a missing
            // status extra ends handling here.
            final String statusString = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
            if (null != statusString) {
                // valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING hides the
                // progress, and other errors leave the spinner as it is.
                switch (PlaylistStatus.valueOf(statusString)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
