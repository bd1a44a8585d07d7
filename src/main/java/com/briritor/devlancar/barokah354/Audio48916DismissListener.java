package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel, as the click listener does on a button press.
 */
final class Audio48916DismissListener implements DialogInterface.OnCancelListener {

    final Audio48916 audio;

    Audio48916DismissListener(Audio48916 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

}
