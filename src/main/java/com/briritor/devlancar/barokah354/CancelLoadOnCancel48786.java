/*
 * Cancelling the loading dialog stops the pending track-info task, forgets its item and removes
 * dialog 3.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CancelLoadOnCancel48786 implements DialogInterface.OnCancelListener {

    final Audio50387 audio;

    CancelLoadOnCancel48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // If no task is pending, nothing happens and dialog 3 is left as it is.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
