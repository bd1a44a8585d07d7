package com.briritor.devlancar.barokah354;

import android.widget.Toast;

/**
 * Removes the progress dialog (id 3) and shows the "unable to get track
 * info" toast.
 */
final class PlayerTrackInfoErrorRunnable2 implements Runnable {
    PlayerTrackInfoErrorRunnable2(Audio48935 activity) {
        this.activity = activity;
    }

    public void run() {
        activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG, and the activity serves as the toast's context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio48935 activity;
}
