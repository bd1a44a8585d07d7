/*
 * When the loading dialog is cancelled, cancels the activity's info task with interruption
 * allowed, calls two activity helpers and removes dialog 3. If no task is set it does nothing.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener{

    LoadCancelListener2(AudioActivity owner)
    {
        activity = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            AudioActivity.access$5300(activity);
            AudioActivity.access$5000(activity);
            activity.removeDialog(3);
        }
    }

    final AudioActivity activity;

}
