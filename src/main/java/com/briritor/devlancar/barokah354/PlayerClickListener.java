package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Dialog button listener that clears the activity's
 * {@code showingTrackInfo} flag, the same as the cancel listener.
 */
final class PlayerClickListener implements DialogInterface.OnClickListener {
    PlayerClickListener(Audio48935 activity) {
        this.activity = activity;
    }


    /**
     * The button index {@code which} is ignored, so any button clears the flag.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    final Audio48935 activity;
}
