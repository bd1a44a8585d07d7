package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Cancel listener for the progress dialog (id 3). If the track info task
 * is running, it is cancelled, the activity state is reset and the
 * dialog is removed.
 */
final class BrowseCancelTaskListener implements DialogInterface.OnCancelListener {
    BrowseCancelTaskListener(Audio48932 activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface pDialog) {
        // With no task running, cancelling does nothing more, and dialog 3 is not removed here.
        if (activity.trackInfoTask != null) {
            // Passing true lets the task's thread be interrupted if it is mid-work.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }

    final Audio48932 activity;
}
