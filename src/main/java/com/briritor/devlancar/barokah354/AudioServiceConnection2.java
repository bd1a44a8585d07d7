package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for connecting to AudioService.
 */
final class AudioServiceConnection2 implements ServiceConnection {

    private final Audio48956 activity;

    AudioServiceConnection2(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This assumes the binder is a ServiceBinder wrapping an AudioService; any other binder
        // throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio48956.refreshPlaybackUi();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio48956.showPausedState(activity);
        }

        // audioService has just been assigned, so in practice this branch depends on the activity
        // holding a playlist.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced with the activity's, and playback
            // starts at the saved list position.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.play();
                activity.audioService.playAt(Audio48956.loadListPosition());
            } else if (activity.playlist.differsFrom(currentPlaylist)) {
                activity.playlist = currentPlaylist;
                activity.audioService.play();
                activity.audioService.playAt(Audio48956.loadListPosition());
                Audio48956.loadListPosition();
                PlaylistAdapter mAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (mAdapter != null) {
                    mAdapter.setPlaylist(currentPlaylist);
                }
            }
            Audio48956.loadListPosition();
            if (activity.startupSyncPending) {
                Audio48956.syncPlaylist(activity);
                Audio48956.syncCache(activity);
            }
        }
        Audio48956.finishServiceConnect(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

}
