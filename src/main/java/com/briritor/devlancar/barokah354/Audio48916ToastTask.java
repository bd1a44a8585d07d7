/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info text.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class Audio48916ToastTask implements Runnable {

    final Audio48916 audio;

    Audio48916ToastTask(Audio48916 audio) {
        this.audio = audio;
    }

    public void run() {

        audio.removeDialog(3);

        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }
}
