/*
 * Removes dialog 3, clears the pending task and calls prepareTrackInfoDialog. It then fills the
 * track-info fields from the item alone: the title and details come from the item, and artist,
 * album, year and shoutcast are empty. Finally it refreshes the view, marks the info as showing
 * and opens dialog 2.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoFallbackTaskA
		implements Runnable {
	private final Audio48929 audio;
	private final AudioItem item;

	TrackInfoFallbackTaskA(Audio48929 audio,
	                  AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio48929.clearPendingTask(audio);

		Audio48929.prepareTrackInfoDialog(audio);

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDetails = item.getDetails();

		Audio48929.refreshTrackInfoView(audio);

		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
