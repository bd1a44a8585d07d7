/*
 * Removes dialog 3 and clears pendingItem. It then fills the owner's track-info fields from the
 * item alone: the title and description come from the item, and artist, album, year and shoutcast
 * are left empty. It resets the scroll to the top, sets showingTrackInfo and opens dialog 2.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoFallbackTaskB
		implements Runnable {
	private final Audio48932 audio;
	private final AudioItem item;

	TrackInfoFallbackTaskB(Audio48932 audio,
	                  AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.pendingItem = null;

		// Unlike the handler, this drops the task before the fields are set.
		audio.trackInfoTask = null;

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
