/*
 * Any button press on the dialog it is attached to clears Audio48766's mShowingTrackInfo, whatever
 * button the which argument names.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerAlt implements DialogInterface.OnClickListener {

    private final Audio48766 activity;

    ResetFlagOnClickListenerAlt(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mShowingTrackInfo = false;
    }
}
