package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that clears the activity's
 * {@code showingTrackInfo} flag.
 */
final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    PlayerCancelListener(Audio48935 activity) {
        this.activity = activity;
    }


    /**
     * Clears the flag when the dialog is cancelled instead of closed by a button.
     */
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Audio48935 activity;
}
