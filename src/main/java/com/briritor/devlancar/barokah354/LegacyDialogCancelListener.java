/*
 * Cancelling the dialog clears showingTrackInfo on the Audio48956 screen, the flag
 * TrackInfoCallbackLegacy sets to true before showing dialog 2.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Listener for dialog cancel events.
 */
final class LegacyDialogCancelListener implements DialogInterface.OnCancelListener {

    private final Audio48956 activity;

    LegacyDialogCancelListener(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

}
