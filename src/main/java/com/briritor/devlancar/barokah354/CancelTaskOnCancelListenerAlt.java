/*
 * When the dialog is cancelled, stops a set mTrackInfoTask with interruption allowed, drops it and
 * mPendingItem, and removes dialog 3. With no task set, the cancel changes nothing.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerAlt implements DialogInterface.OnCancelListener {

    private final Audio48766 activity;

    CancelTaskOnCancelListenerAlt(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.mTrackInfoTask != null) {
            activity.mTrackInfoTask.cancel(true);
            activity.mTrackInfoTask = null;
            activity.mPendingItem = null;
            activity.removeDialog(3);
        }
    }
}
