/*
 * Any button press on the dialog it is attached to clears Audio48748's showingTrackInfo, whatever
 * button the which argument names.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {

    private final Audio48748 activity;

    ResetFlagOnClickListener(Audio48748 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
