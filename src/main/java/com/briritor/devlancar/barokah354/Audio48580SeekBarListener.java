/*
 * Reacts only to user drags while a service is set. The service seeks only when isPlayingPlaylist
 * is true, but the time label follows the thumb either way. setProgress calls from the progress
 * updater arrive with fromUser false, so they never trigger a seek.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class Audio48580SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio48580 audio;

    Audio48580SeekBarListener(Audio48580 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTime(TimeFormat.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
