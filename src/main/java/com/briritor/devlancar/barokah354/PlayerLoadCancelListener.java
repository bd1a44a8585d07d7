/*
 * When its dialog is cancelled, clears showingTrackInfo, matching what PlayerClickDismissListener
 * does on a button click.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio48790 player;

    PlayerLoadCancelListener(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
