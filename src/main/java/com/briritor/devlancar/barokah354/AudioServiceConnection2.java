/*
 * Wires the Audio48956 screen to the playback service once it binds: it stores the service on the
 * activity, marks it bound, refreshes the seek bar and reconciles the screen's playlist with the
 * service's. All state lives in activity fields that other listeners of the same screen also read.
 * On disconnect only the bound flag is cleared.
 */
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
        // The binder is cast to ServiceBinder and its service to AudioService, so a binder of any
        // other type throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTicker.start();
        }

        // With no playlist on the screen the whole reconcile step is skipped, but the shuffle and
        // repeat indicators below are still refreshed.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced with the activity's; the service
            // commits it and takes the screen's static flag as its auto-play.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.commitPlaylist();
                activity.audioService.setAutoPlay(Audio48956.debugEnabled);
            } else if (activity.playlist.isSamePlaylist(currentPlaylist)) {
                // When both lists match, the screen adopts the service's instance so the activity,
                // the service and the adapter share one object; if they differ and the service's
                // list is not empty, neither side changes.
                activity.playlist = currentPlaylist;
                activity.audioService.commitPlaylist();
                activity.audioService.setAutoPlay(Audio48956.debugEnabled);
                PlaylistAdapter mAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (mAdapter != null) {
                    mAdapter.setPlaylist(currentPlaylist);
                }
            }
            // The pending startup flag plays track 0 once and is then cleared, so a later
            // reconnect does not restart playback.
            if (activity.startupSyncPending) {
                activity.playTrack(0);
                activity.startupSyncPending = false;
            }
        }
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioService keeps its old reference here; code must check serviceBound rather than null
        // before using it.
        activity.serviceBound = false;
    }

}
