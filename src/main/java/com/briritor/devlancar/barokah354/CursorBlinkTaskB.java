/*
 * Each run shows or hides currentTimeView according to the owner's pendingRestore flag and then
 * flips that flag, so repeated runs make the text blink; with no view, nothing changes.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class CursorBlinkTaskB
		implements Runnable {
	private final Audio48932 audio;

	CursorBlinkTaskB(Audio48932 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.pendingRestore) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.pendingRestore = !audio.pendingRestore;
		}
	}
}
