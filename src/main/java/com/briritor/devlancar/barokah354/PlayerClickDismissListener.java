/*
 * Clears showingTrackInfo when any button of its dialog is clicked, whatever the which argument
 * is.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class PlayerClickDismissListener implements DialogInterface.OnClickListener {

    final Audio48790 player;

    PlayerClickDismissListener(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
