/*
 * Any button of the dialog, whatever its which value, clears showingTrackInfo on the Audio48955
 * screen, undoing the flag set before showDialog(2).
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Listener for dialog button click events.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {

    private final Audio48955 activity;

    DialogClickListener2(Audio48955 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

}
