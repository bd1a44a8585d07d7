package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
    implements ServiceConnection
{

    /**
     * Runs on bind. The binder is cast, so the service must return a ServiceBinder.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.bound = true;
        activity.updateSeekBar();
        Audio48773.syncControls();
        // A paused player is resumed as soon as the activity binds.
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio48773.resumePlayback(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's. Otherwise a differing
            // service playlist replaces the activity's, and the adapter is updated to match.
            if(playlist1 == null || playlist1.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.load();
                activity.audioService.setListPosition(Audio48773.getListPosition());
            } else
            if(activity.playlist.differsFrom(playlist1))
            {
                activity.playlist = playlist1;
                activity.audioService.load();
                activity.audioService.setListPosition(Audio48773.getListPosition());
                Audio48773.getListPosition();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.updatePlaylist(playlist1);
            }
            int j = Audio48773.getListPosition();
            // Auto play starts only after the playlists have been reconciled above.
            if(activity.pendingAutoPlay)
            {
                Audio48773.restoreAutoPlayState(activity);
                Audio48773.startAutoPlay(activity);
            }
        }
        Audio48773.updateControls(activity);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its old reference.
        activity.bound = false;
    }

    final Audio48773 activity;
    PlaybackServiceConnection2(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
