/*
 * Handles cancelling dialog 3 while a track info request runs. It cancels the task, clears the
 * task and the pending item, and removes the dialog.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class Audio48916TaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio48916 audio;

    Audio48916TaskCancelListener(Audio48916 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface d) {

        // With no trackInfoTask, cancelling does nothing, and dialog 3 stays.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);

            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }

    }

}
