/*
 * Cancel listener for Audio48773 that stops a pending track load and clears its task and track.
 * When no task is pending it does nothing, and dialog 3 is left to its own cancel.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CancelTrackLoadListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.pendingTask != null)
        {
            // cancel(true) lets the running task be interrupted; the references are cleared so
            // later callbacks find no pending load.
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(3);
        }
    }

    final Audio48773 activity;
    CancelTrackLoadListener(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
