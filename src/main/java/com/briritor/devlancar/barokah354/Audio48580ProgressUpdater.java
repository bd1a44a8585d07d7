/*
 * Runnable that copies the service's playback position into the seek bar and the time label. It
 * does nothing while the service or the seek bar is null. While playback runs it reposts the
 * screen's positionUpdater through the seek bar, so the loop stops by itself once isPlaying turns
 * false.
 */
package com.briritor.devlancar.barokah354;

final class Audio48580ProgressUpdater
        implements Runnable
{
    final Audio48580 audio;

    Audio48580ProgressUpdater(Audio48580 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
        {
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormat.format(position));
                } else
                {
                    // A position of -1 goes to the bar unchanged, while the label reads 0:00.
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // Keep updating once a second while playback runs
                if(audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
                }
            }
        }
    }
}
