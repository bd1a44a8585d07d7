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
        // The binder must be a ServiceBinder holding an AudioService, or these casts throw.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        audio.stopPositionUpdates();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.syncPausedState();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.getCount() == 0)
            {
                // The service has nothing loaded yet: hand it our playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setPlaybackMode(audio.getSavedPlaybackMode());
            } else
            if(audio.playlist.hasSameSource(servicePlaylist))
            {
                // With a shared source, the activity adopts the service's playlist instance, and
                // the adapter is switched to it as well.
                audio.playlist = servicePlaylist;
                audio.audioService.preparePlaylist();
                audio.audioService.setPlaybackMode(audio.getSavedPlaybackMode());
                audio.getSavedPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            audio.getSavedPlaybackMode();
            // The pending sync runs only after the playlist choice above has settled.
            if(audio.playbackSyncPending)
            {
                audio.reloadPlaylistState();
                audio.refreshNowPlaying();
            }
        }
        // Runs on every connection, even when there is no playlist.
        audio.onServiceReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The service reference is kept; only the flag records the lost connection.
        audio.serviceConnected = false;
    }
}
