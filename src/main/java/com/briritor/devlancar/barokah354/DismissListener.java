/*
 * Clears Audio48929.showingTrackInfo on any dialog button, whatever the which value, so the
 * track-info dialog counts as closed.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DismissListener
		implements DialogInterface.OnClickListener {
	private final Audio48929 audio;

	DismissListener(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		audio.showingTrackInfo = false;
	}
}
