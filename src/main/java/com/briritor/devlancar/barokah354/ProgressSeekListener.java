package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act here. setProgress calls from the progress ticker arrive with
        // fromUser false and are ignored.
        if (fromUser)
            if(activity.audioService != null)
            {
                // The time label updates even when the playlist is inactive and no seek is sent.
                if(activity.isPlaylistActive())
                    activity.audioService.seekTo(progress);
                activity.setCurrentTime(TimeFormat.format(progress));
            }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio48773 activity;
    ProgressSeekListener(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
