/*
 * Toggles the time label on each run: when stopRequested is true the view becomes visible,
 * otherwise invisible, and then the flag flips. Two runs restore the starting state. A null view
 * skips both steps, and the task does not reschedule itself.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class Audio48580BlinkTask
        implements Runnable
{
    final Audio48580 audio;

    Audio48580BlinkTask(Audio48580 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            if(audio.stopRequested)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.stopRequested = audio.stopRequested ^ true;
        }
    }
}
