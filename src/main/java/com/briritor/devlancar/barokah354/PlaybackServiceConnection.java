package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

    private final Audio48766 activity;

    PlaybackServiceConnection(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The service must return a ServiceBinder; any other binder type throws ClassCastException
        // here.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        activity.audioService = (AudioService) serviceBinder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        Audio48766.refreshPlayerUi();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio48766.refreshPausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist receives the activity's playlist and the saved
            // position.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.restorePosition(Audio48766.getSavedPosition());
            } else if (activity.playlist.shouldReplaceWith(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.preparePlaylist();
                activity.audioService.restorePosition(Audio48766.getSavedPosition());
                Audio48766.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio48766.getSavedPosition();

            // A pending sync resumes only after the service is bound and a playlist exists.
            if (activity.pendingPlaylistSync) {
                Audio48766.restorePlaylistView(activity);
                Audio48766.resumePlaylistSync(activity);
            }
        }

        // Runs on every connect, even when there is no playlist.
        Audio48766.onPlaybackBound(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps the reference it had.
        activity.serviceBound = false;
    }
}
