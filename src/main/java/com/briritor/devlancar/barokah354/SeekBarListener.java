/*
 * Acts only on user drags, and only while a playback service is set. The service seeks only when
 * isServicePlayingPlaylist holds. The current-time text follows the dragged position in either
 * case. Touch start and stop are ignored.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class SeekBarListener
		implements SeekBar.OnSeekBarChangeListener {
	private final Audio48932 audio;

	SeekBarListener(Audio48932 audio) {
		this.audio = audio;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
	                              int progress,
	                              boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isServicePlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormat.format(progress));
		}
	}
}
