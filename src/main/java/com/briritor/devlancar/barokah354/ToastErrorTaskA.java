/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast in the Audio48929
 * context.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class ToastErrorTaskA
		implements Runnable {
	private final Audio48929 audio;

	ToastErrorTaskA(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
