/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

    UnableToGetInfoRunnable(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio48576 activity;
    
}
