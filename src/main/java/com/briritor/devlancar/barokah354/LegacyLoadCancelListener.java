/*
 * When the dialog is cancelled while an info task exists, the task is cancelled with interruption,
 * it and the pending item are dropped and dialog 3 is removed; with no task nothing happens.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Listener for track info loading cancellation.
 */
final class LegacyLoadCancelListener implements DialogInterface.OnCancelListener {

    private final Audio48956 activity;

    LegacyLoadCancelListener(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingInfoItem = null;
            activity.removeDialog(3);
        }
    }

}
