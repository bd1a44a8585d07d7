package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that clears the activity's
 * {@code showingTrackInfo} flag.
 */
final class BrowseCancelListener implements DialogInterface.OnCancelListener {
    BrowseCancelListener(Audio48932 activity) {
        this.activity = activity;
    }

    /**
     * Runs when the dialog is cancelled rather than closed by a button, so the flag is cleared on
     * that path as well.
     */
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Audio48932 activity;
}
