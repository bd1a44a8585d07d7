/*
 * When the dialog is cancelled, stops a set infoTask with interruption allowed, drops it and
 * pendingItem, and removes dialog 3. With no task set, the cancel changes nothing.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

    private final Audio48748 activity;

    CancelTaskOnCancelListener(Audio48748 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
