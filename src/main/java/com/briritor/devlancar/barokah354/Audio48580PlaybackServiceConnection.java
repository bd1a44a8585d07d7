/*
 * On connect, stores the playback service, refreshes the seek bar and starts the seek controller
 * if playback is paused. It then reconciles the screen's playlist with the service's, serves a
 * pending play of track 0 and updates the shuffle and repeat icons from the current modes. A
 * disconnect only clears serviceConnected and keeps the audioService reference.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio48580PlaybackServiceConnection
        implements ServiceConnection
{
    final Audio48580 audio;

    Audio48580PlaybackServiceConnection(Audio48580 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.seekController.start();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                // The service has nothing loaded yet: hand it our playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.commitPlaylist();
                // Autoplay follows the static isFirstRun flag in both adoption branches.
                audio.audioService.setAutoPlay(Audio48580.isFirstRun);
            } else
            if(audio.playlist.isSamePlaylist(servicePlaylist))
            {
                // With the same playlist, the activity adopts the service's playlist instance, and
                // the adapter is switched to it as well.
                audio.playlist = servicePlaylist;
                audio.audioService.commitPlaylist();
                audio.audioService.setAutoPlay(Audio48580.isFirstRun);
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // The pending play is served only when the screen has a playlist, and the flag is
            // cleared afterwards so a later reconnect does not restart track 0.
            if(audio.playbackSyncPending)
            {
                audio.playTrack(0);
                audio.playbackSyncPending = false;
            }
        }
        // The icons are refreshed even when the playlist is null.
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.serviceConnected = false;
    }
}
