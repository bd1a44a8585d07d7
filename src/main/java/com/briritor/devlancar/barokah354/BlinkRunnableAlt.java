/*
 * Toggles the owning AudioActivityAlt's blink view each time it runs: it is shown when blinkOn is
 * set and hidden otherwise, and then the flag flips.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class BlinkRunnableAlt implements Runnable{

    BlinkRunnableAlt(AudioActivityAlt owner)
    {
        activity = owner;
    }

    public final void run()
    {
        if(activity.blinkView != null)
        {
            if(activity.blinkOn)
                activity.blinkView.setVisibility(View.VISIBLE);
            else
                activity.blinkView.setVisibility(View.INVISIBLE);
            // The flag flips only when a view exists, so with no view the next run starts from the
            // same state.
            activity.blinkOn = !activity.blinkOn;
        }
    }

    final AudioActivityAlt activity;
}
