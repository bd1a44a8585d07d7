/*
 * Clears the activity's showingTrackInfo flag whenever any button of the attached dialog is
 * pressed, whichever button it is.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {

    DialogButtonListener(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    final Audio48576 activity;
    
}
