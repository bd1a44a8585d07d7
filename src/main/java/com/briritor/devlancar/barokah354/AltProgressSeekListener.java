package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

/**
 * Seek bar listener for Audio50387 that turns user drags into seeks on the bound audio service and
 * mirrors the position in the current-time label; touch start and stop do nothing.
 */
final class AltProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act here. Programmatic setProgress calls arrive with fromUser false and
        // are ignored.
        if (fromUser)
            if(activity.audioService != null)
            {
                // A seek is sent only when isPlayingPlaylist is true, but the time label follows
                // the drag either way.
                if(activity.isPlayingPlaylist())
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

    final Audio50387 activity;
    AltProgressSeekListener(Audio50387 audio50387)
    {
        activity = audio50387;
    }
}
