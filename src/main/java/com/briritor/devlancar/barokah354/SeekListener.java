/*
 * Applies the user's drags of the seek bar when an audio service is set. The service seeks only
 * when it is playing the activity's playlist, while the time label follows every drag. Progress
 * changes not made by the user are ignored.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener{

    SeekListener(Audio48748 owner)
    {
        activity = owner;
    }

    public final void onProgressChanged(SeekBar bar, int i, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            if(activity.isServiceOnPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTimeText(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar bar)
    {
    }

    public final void onStopTrackingTouch(SeekBar bar)
    {
    }

    final Audio48748 activity;
}
