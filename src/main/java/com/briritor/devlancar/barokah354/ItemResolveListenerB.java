/*
 * Load callback for one AudioItem. On success, it passes the item and its metadata to
 * Audio48932.showTrackInfo. Error codes -1 and -3 store the url in lastTrackInfoHtml, and any
 * other code is ignored.
 */
package com.briritor.devlancar.barokah354;

final class ItemResolveListenerB
		implements LoadListener {
	private final Audio48932 audio;
	private final AudioItem item;

	ItemResolveListenerB(Audio48932 audio,
	                  AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackMetadata2 trackMetadata) {
		audio.showTrackInfo(item, trackMetadata);
	}

	@Override
	public final void onError(String url, int code) {
		String message = "onError: " + code + " for: " + url;
		switch (code) {
			default:
				return;
			case -3:
			case -1:
				audio.lastTrackInfoHtml = url;
				return;
		}
	}
}
