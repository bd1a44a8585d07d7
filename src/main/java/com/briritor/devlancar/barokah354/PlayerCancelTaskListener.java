package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Cancel listener for the progress dialog (id 3). If the load task is
 * running, it is cancelled, the activity state is reset and the dialog
 * is removed.
 */
final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener {
    PlayerCancelTaskListener(Audio48935 activity) {
        this.activity = activity;
    }


    /**
     * With no load task, cancelling does nothing more, and dialog 3 is not removed here.
     */
    public void onCancel(DialogInterface pDialog) {
        if (activity.loadTask != null) {
            // Passing true lets the task's thread be interrupted if it is mid-work.
            activity.loadTask.cancel(true);
            activity.loadTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }

    final Audio48935 activity;
}
