/*
 * Completes the playlist loads and expansions that Audio48956 requests from
 * Audio48956_PlaylistManager. The new playlist does not travel in the intent. Both success actions
 * read the manager's static current playlist and stamp it with the stored repeat and shuffle
 * modes. They then make it the activity's playlist, hand it to the service, and refresh the list
 * and indicators. A failed load falls back to an expansion, and the progress indicator that
 * expandPlaylist shows is hidden when expansion ends or reports ERROR_EXPANDING.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48956$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio48956 activity;

    public Audio48956$PlaylistManagerReceiver(Audio48956 a) {
        super();
        activity = a;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
            // Computed before activity.playlist is replaced, so the service is compared with the
            // old playlist. It is false with no service, or when the service holds some other
            // playlist; it is true when the service holds none or the old one. Example: a service
            // playing a different playlist gives false, so it is not handed the new list here.
            boolean playItems =
                    !(activity.audioService == null
                      || (activity.audioService.getPlaylist() != null
                          && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Modes come from the stored preferences and overwrite whatever modes the loaded
            // playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist p = Audio48956_PlaylistManager.getCurrentPlaylist();

            if(p != null){
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Written back after a load; the expand request already asks the manager to save
                // once it is done.
                activity.savePlaylist();
                if(playItems){
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
                activity.updateSeekBar();

                // updateSeekBar does not start the ticker, so for a paused service it is restarted
                // here to keep blinking the time.
                if(activity.audioService != null && activity.isServicePlaying()
                   && activity.audioService.getState() == PlayerState.Paused){
                    if(activity.progressTicker != null){
                        activity.progressTicker.start();
                    }
                }
            }
        } else
        if("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
            // expandPlaylist shows the progress indicator that the PLAYLIST_EXPANDED branch hides.
            activity.expandPlaylist();
        } else
        if("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
            boolean playItems =
                    !(activity.audioService == null
                      || (activity.audioService.getPlaylist() != null
                          && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist p = Audio48956_PlaylistManager.getCurrentPlaylist();
            if(p != null){
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if(playItems){
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
            }
            // Hidden even when no playlist came back, so the indicator does not stay up.
            activity.hideProgressIndicator();
        } else
        if("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){

        } else
        if("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.ERROR".equals(action)){
            String statusText =
                    intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
            if(statusText != null){
                // An unknown status name makes the enum valueOf throw. Statuses other than
                // ERROR_EXPANDING leave the screen unchanged.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
