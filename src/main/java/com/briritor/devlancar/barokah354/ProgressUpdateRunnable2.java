/*
 * One tick of the Audio48773 progress display: it reads the service position into the seek bar and
 * time label. While the service is playing it posts activity.progressTicker again one second
 * later, so ticks stop once playback stops.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdateRunnable2
    implements Runnable
{

    public final void run()
    {
        if(activity.audioService != null)
        {
            // Without a seek bar, nothing is updated and no further tick is posted.
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted value.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormat.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // The next tick is posted on the seek bar's own queue, so it runs on the UI
                // thread.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressTicker, 1000L);
            }
        }
    }

    final Audio48773 activity;
    ProgressUpdateRunnable2(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
