package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class AltProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user drags act here. Programmatic setProgress calls arrive with flag false and are
        // ignored.
        if (flag)
            if(activity.audioService != null)
            {
                // The time label updates even when the playlist is inactive and no seek is sent to
                // the service.
                if(activity.isPlayingPlaylist())
                    activity.audioService.seekTo(i);
                activity.setCurrentTime(TimeFormat.format(i));
            }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio50387 activity;
    AltProgressSeekListener(Audio50387 audio50387)
    {
        activity = audio50387;
    }
}
