/*
 * Cancelling the dialog clears showingTrackInfo on the Audio48955 screen, undoing the true that
 * the track info callbacks set before showing dialog 2.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Listener for dialog cancel events.
 */
final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

    private final Audio48955 activity;

    DialogCancelListener3(Audio48955 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

}
