/*
 * Reacts when the loading dialog is cancelled. If a trackInfoTask exists, it cancels that task,
 * calls prepareTrackInfoDialog and clearPendingTask, and removes dialog 3. With no task it does
 * nothing.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CancelLoadListener
		implements DialogInterface.OnCancelListener {
	private final Audio48929 audio;

	CancelLoadListener(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			Audio48929.prepareTrackInfoDialog(audio);
			Audio48929.clearPendingTask(audio);
			audio.removeDialog(3);
		}
	}
}
