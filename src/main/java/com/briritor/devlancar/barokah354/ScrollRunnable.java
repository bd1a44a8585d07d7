/*
 * When run, scrolls its ScrollView to x 0 and to the owner's trackInfoScrollY, read at run time
 * rather than at construction.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollRunnable
		implements Runnable {
	private final Audio48929 audio;
	private final ScrollView scrollView;

	ScrollRunnable(Audio48929 audio,
	                        ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
