package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service Connection callback
final class Audio48916PlaybackConnection implements ServiceConnection {

    final Audio48916 audio;

    Audio48916PlaybackConnection(Audio48916 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {

        // The binder must be a ServiceBinder wrapping an AudioService; any other binder makes this
        // cast throw ClassCastException.
        audio.service = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();

        Audio48916.refreshUi();

        // service is paused
        if (audio.service.getState() == PlayerState.Paused) {
            Audio48916.resumeIfPaused(audio);
        }

        if (audio.playlist != null && audio.service != null) {
            Playlist p = audio.service.getPlaylist();

            // A missing or empty service playlist is replaced with ours; a non-empty one that
            // differs is left untouched.
            if (p == null || p.size() == 0) { // service has no playlist yet, hand it ours
                audio.service.setPlaylist(audio.playlist);
                audio.service.prepare();
                audio.service.setMode(Audio48916.getPlaybackKey());

            } else if (audio.playlist.isSameAs(p)) {
                // Adopt the service's instance so the activity, the adapter and the service share
                // one playlist object.
                audio.playlist = p;
                audio.service.prepare();
                audio.service.setMode(Audio48916.getPlaybackKey());
                Audio48916.getPlaybackKey();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }

            Audio48916.getPlaybackKey();
            // Restoring runs only after the playlist has been settled above.
            if (audio.restorePending) {
                Audio48916.restoreTrackState(audio);
                Audio48916.restoreScroll(audio);
            }
        }

        Audio48916.finishConnection(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
