package com.briritor.devlancar.barokah354;

import android.widget.Toast;

/**
 * Runnable that displays the "Unable to get track info" error toast.
 */
final class TrackInfoErrorLegacyTask implements Runnable {

    private final Audio48956 activity;

    TrackInfoErrorLegacyTask(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Removes dialog 3 and then shows a long toast; no track fields are changed.
        activity.removeDialog(3);
        Toast.makeText(activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
