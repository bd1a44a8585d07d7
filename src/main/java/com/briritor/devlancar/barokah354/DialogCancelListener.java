/*
 * Clears showingTrackInfo when the attached dialog is cancelled, just as DialogButtonListener does
 * for button presses.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {

    DialogCancelListener(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Audio48576 activity;
}
