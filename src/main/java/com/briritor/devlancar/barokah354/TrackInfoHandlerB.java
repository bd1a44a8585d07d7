/*
 * Receives the looked-up TrackInfo for one item and shows it through Audio48932. It removes dialog
 * 3 and clears pendingItem. The title and description come from the item, and artist, album and
 * year come from the TrackInfo. It resets the scroll, marks the info as showing and opens dialog
 * 2.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoHandlerB
		implements TrackInfoCallback4 {
	private final Audio48932 audio;
	private final AudioItem item;

	TrackInfoHandlerB(Audio48932 audio,
	          AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.pendingItem = null;

		audio.trackInfoTitle = item.getTitle();

		// A null trackInfo still opens the dialog, with artist, album and year set empty.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;

		// trackInfoTask is cleared only after every field is set, just before dialog 2 is shown.
		audio.trackInfoTask = null;

		audio.showDialog(2);
	}
}
