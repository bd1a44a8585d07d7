package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the running lookup task and drops its state; with no task,
 * nothing happens.
 */
final class CancelLoadOnCancel48786 implements DialogInterface.OnCancelListener {

    final Audio48786 audio;

    CancelLoadOnCancel48786(final Audio48786 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.cancelTrackInfoTask();
            audio.clearTrackInfoState();
            audio.removeDialog(3);
        }
    }
}
