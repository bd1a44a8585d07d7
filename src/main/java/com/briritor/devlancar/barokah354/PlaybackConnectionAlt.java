/*
 * Finishes setup when an AudioActivityAlt binds to the audio service. It stores the service,
 * refreshes the controls, then reconciles the activity's playlist with the one the service holds.
 * If the service has no tracks, it takes the activity's playlist. If the activity's playlist can
 * be replaced by the service's, the activity adopts the service's list and repoints the adapter to
 * it. Afterwards playback may start when startOnConnect is set. Disconnect only clears the bound
 * flag.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionAlt implements ServiceConnection{

    PlaybackConnectionAlt(AudioActivityAlt owner)
    {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.refreshControls();
        AudioActivityAlt.access$4000();
        if(activity.audioService.getState() == PlayerState.Paused)
            AudioActivityAlt.access$6800(activity);
        // The service was assigned just above, so in practice only a null activity playlist skips
        // this block.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist, for example one with 0 tracks, gets the activity's
            // list pushed to it, prepared and given the play mode.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.applyPlayMode(AudioActivityAlt.access$4800());
            } else
            if(activity.playlist.isReplaceableBy(servicePlaylist))
            {
                // After this the activity and the service share the same Playlist instance.
                activity.playlist = servicePlaylist;
                activity.audioService.preparePlaylist();
                activity.audioService.applyPlayMode(AudioActivityAlt.access$4800());
                AudioActivityAlt.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            AudioActivityAlt.access$4800();
            if(activity.startOnConnect)
            {
                AudioActivityAlt.access$7600(activity);
                AudioActivityAlt.access$7700(activity);
            }
        }
        // Runs whether or not a playlist was reconciled.
        AudioActivityAlt.access$7100(activity);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }

    final AudioActivityAlt activity;
}
