/*
 * Each run sets timeCurrentView visible or invisible from the owner's initialized flag and then
 * flips that flag, so repeated runs make the text blink; with no view, nothing changes.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class CursorBlinkTaskA
		implements Runnable {
	private final Audio48929 audio;

	CursorBlinkTaskA(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.initialized) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.initialized = !audio.initialized;
		}
	}
}
