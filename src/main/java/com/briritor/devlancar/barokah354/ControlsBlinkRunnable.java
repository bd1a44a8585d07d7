package com.briritor.devlancar.barokah354;

final class ControlsBlinkRunnable
    implements Runnable
{

    /**
     * Each run flips autoRefresh, so repeated runs make the time view blink. 0 is View.VISIBLE and
     * 4 is View.INVISIBLE, which keeps the layout space.
     */
    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            if(activity.autoRefresh)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            boolean flag;
            if(!activity.autoRefresh)
                flag = true;
            else
                flag = false;
            activity.autoRefresh = flag;
        }
    }

    final Audio48773 activity;
    ControlsBlinkRunnable(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
