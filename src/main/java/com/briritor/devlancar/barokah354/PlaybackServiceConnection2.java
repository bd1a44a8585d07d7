/*
 * Connects Audio48773 to its audio service. On connect it stores the service, marks it bound and
 * refreshes the seek bar. It then reconciles playlists between the two, runs a deferred auto-play
 * and refreshes the shuffle and repeat icons. On disconnect only the bound flag is cleared.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast to ServiceBinder only works for a binder from a service in the same process.
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.bound = true;
        activity.updateSeekBar();
        // A paused player starts the blinking time as soon as the activity binds.
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.loadingIndicator.start();
        // When the service already holds a different non-empty playlist, neither branch runs and
        // the service keeps its own.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's. Otherwise the service's
            // instance of the same playlist replaces the activity's, and the adapter is updated to match.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.commitPlaylist();
                // Auto-play comes from the static Audio48773.enabled, not from this connection.
                activity.audioService.setAutoPlay(Audio48773.enabled);
            } else
            if(activity.playlist.isSamePlaylist(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.audioService.commitPlaylist();
                activity.audioService.setAutoPlay(Audio48773.enabled);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // A deferred play request starts track 0 once, and the flag is cleared so a reconnect
            // does not replay it.
            if(activity.pendingAutoPlay)
            {
                activity.playTrack(0);
                activity.pendingAutoPlay = false;
            }
        }
        // Icons are refreshed even when the activity has no playlist.
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // The audioService reference is kept after disconnect; only bound tells it is gone.
        activity.bound = false;
    }

    final Audio48773 activity;
    PlaybackServiceConnection2(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
