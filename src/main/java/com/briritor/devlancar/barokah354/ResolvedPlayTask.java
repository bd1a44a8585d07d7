/*
 * Built with an owner, an item and its resolved metadata. When run, it loads both into the owner
 * through setTrackInfo.
 */
package com.briritor.devlancar.barokah354;

/**
 * Replaces dialog 3 with dialog 2 showing the resolved track.
 */
final class ResolvedPlayTask
		implements Runnable {
	private final Audio48932 audio;
	private final AudioItem item;
	private final TrackMetadata2 track;

	ResolvedPlayTask(Audio48932 audio,
	                        AudioItem item,
	                        TrackMetadata2 track) {
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);

		audio.setTrackInfo(item, track);
		// Setting the scroll offset to 0 opens the new info at the top. showingTrackInfo is raised
		// before showDialog, so the flag is already set when dialog 2 appears.
		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
