/*
 * Clears Audio48929.showingTrackInfo when its dialog is cancelled, so the track-info dialog no
 * longer counts as shown.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CancelListener
		implements DialogInterface.OnCancelListener {
	private final Audio48929 audio;

	CancelListener(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		audio.showingTrackInfo = false;
	}
}
