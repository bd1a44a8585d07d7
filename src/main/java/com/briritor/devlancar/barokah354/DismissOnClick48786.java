/*
 * Any button on the track-info dialog clears showingTrackInfo. The which argument is ignored, so
 * every button acts as a dismiss.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DismissOnClick48786 implements DialogInterface.OnClickListener {

    final Audio50387 audio;

    DismissOnClick48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which) {
        audio.showingTrackInfo = false;
    }
}
