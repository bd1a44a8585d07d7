/*
 * Copies the service position into seekBar and the current-time text. A position of -1 shows 0:00.
 * While playing, it posts progressRunnable again after 1000 ms, so updates stop once playback
 * halts. With no seek bar it calls updateControls instead.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdateTaskA
		implements Runnable {
	private final Audio48929 audio;

	ProgressUpdateTaskA(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setTimeCurrent(TimeFormat.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setTimeCurrent("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
				}
			} else {
				Audio48929.updateControls();
			}
		}
	}
}
