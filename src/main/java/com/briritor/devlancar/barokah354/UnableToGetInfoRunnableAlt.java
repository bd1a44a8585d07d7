/*
 * Removes dialog 3 from Audio48766, then shows a long toast with the unable_to_get_track_info
 * string resource.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class UnableToGetInfoRunnableAlt implements Runnable {

    private final Audio48766 activity;

    UnableToGetInfoRunnableAlt(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
