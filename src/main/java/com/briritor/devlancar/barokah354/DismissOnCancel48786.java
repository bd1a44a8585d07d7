/*
 * Cancelling the track-info dialog clears showingTrackInfo, the flag that the show paths set
 * before calling showDialog(2).
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DismissOnCancel48786
        implements DialogInterface.OnCancelListener {

    final Audio50387 audio;

    DismissOnCancel48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
