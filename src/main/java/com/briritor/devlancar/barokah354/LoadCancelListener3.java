/*
 * When the dialog is cancelled while an info loader exists, the loader is cancelled with
 * interruption, cleared with the track info item through static helpers and dialog 3 is removed;
 * otherwise nothing happens.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Listener for track info loading cancellation.
 */
final class LoadCancelListener3 implements DialogInterface.OnCancelListener {

    private final Audio48955 activity;

    LoadCancelListener3(Audio48955 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.infoLoader != null) {
            activity.infoLoader.cancel(true);
            Audio48955.clearInfoLoader(activity);
            Audio48955.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }

}
