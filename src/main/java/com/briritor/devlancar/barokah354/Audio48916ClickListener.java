package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Any button, whatever the value of which, clears showingTrackInfo.
 */
final class Audio48916ClickListener implements DialogInterface.OnClickListener {

    final Audio48916 audio;

    Audio48916ClickListener(Audio48916 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

}
