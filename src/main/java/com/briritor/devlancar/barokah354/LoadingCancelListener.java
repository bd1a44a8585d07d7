/*
 * Cancelling the loading dialog stops the running info task with interruption allowed, forgets the
 * item being looked up and removes dialog 3.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class LoadingCancelListener implements android.content.DialogInterface.OnCancelListener {

    LoadingCancelListener(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        // Does nothing once a finished lookup has already cleared infoTask.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    final Audio48576 activity;
    
}
