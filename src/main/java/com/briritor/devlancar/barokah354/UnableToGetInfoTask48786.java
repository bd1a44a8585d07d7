/*
 * Closes loading dialog 3 and shows a long toast saying the track info is unavailable. The pending
 * task and item fields are left unchanged.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class UnableToGetInfoTask48786 implements Runnable {

    final Audio50387 audio;

    UnableToGetInfoTask48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
