/*
 * Cancelling its dialog interrupts a running track info task, drops the task and trackInfoItem,
 * and removes dialog 3, the same pair MetadataCallback clears on success.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class PlayerLoadTaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio48790 player;

    PlayerLoadTaskCancelListener(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Nothing happens when no task is running.
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.trackInfoItem = null;
            player.removeDialog(3);
        }
    }
}
