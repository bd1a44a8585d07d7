/*
 * Connects Audio48766 to the playback service and reconciles playlists on connect. It stores the
 * service, sets mServiceBound, refreshes the seek bar and starts the time blink if the service is
 * paused. It then hands over or adopts a playlist, honours a pending sync and updates the mode
 * indicators. On disconnect only mServiceBound is cleared.
 */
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
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        activity.mAudioService = (AudioService) serviceBinder.getService();
        activity.mServiceBound = true;
        activity.updateSeekBar();

        if (activity.mAudioService.getState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }

        if (activity.mPlaylist != null && activity.mAudioService != null) {
            Playlist servicePlaylist = activity.mAudioService.getPlaylist();
            // A missing or empty service playlist receives the activity's playlist; the service
            // commits it and takes sEnabled as its auto-play flag.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.mAudioService.setPlaylist(activity.mPlaylist);
                activity.mAudioService.commitPlaylist();
                activity.mAudioService.setAutoPlay(Audio48766.sEnabled);
            } else if (activity.mPlaylist.isSamePlaylist(servicePlaylist)) {
                activity.mPlaylist = servicePlaylist;
                activity.mAudioService.commitPlaylist();
                activity.mAudioService.setAutoPlay(Audio48766.sEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // A pending sync starts item 0 once and clears the flag, after any hand-over above.
            if (activity.mPendingPlaylistSync) {
                activity.playTrackAt(0);
                activity.mPendingPlaylistSync = false;
            }
        }

        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.mServiceBound = false;
    }
}
