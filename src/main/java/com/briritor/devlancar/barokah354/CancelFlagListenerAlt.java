/*
 * Clears Audio48766's mShowingTrackInfo flag whenever the dialog this listener is registered on is
 * cancelled, such as by the back key.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CancelFlagListenerAlt implements DialogInterface.OnCancelListener {

    private final Audio48766 activity;

    CancelFlagListenerAlt(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.mShowingTrackInfo = false;
    }
}
