/*
 * Copies the service position into seekBar and the current-time text, showing 0:00 when the
 * position is -1. It posts seekUpdater again after 1000 ms only while playing. With no service or
 * no seek bar it does nothing.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdateTaskB
		implements Runnable {
	private final Audio48932 audio;

	ProgressUpdateTaskB(Audio48932 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormat.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
				}
			}
		}
	}
}
