package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user drags act here. setProgress calls from the progress ticker arrive with flag
        // false and are ignored.
        if (flag)
            if(activity.audioService != null)
            {
                // The time label updates even when the playlist is inactive and no seek is sent.
                if(activity.isPlaylistActive())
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

    final Audio48773 activity;
    ProgressSeekListener(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
