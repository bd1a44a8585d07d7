/*
 * Load callback for one AudioItem. On success, it passes the item and its metadata to
 * Audio48929.applyTrackInfo. Error codes -1 and -3 record the failing url in lastBad7Html, and
 * other codes are ignored.
 */
package com.briritor.devlancar.barokah354;

final class ItemResolveListenerA
		implements LoadListener {
	private final Audio48929 audio;
	private final AudioItem item;

	ItemResolveListenerA(Audio48929 audio,
	                       AudioItem paramAudioItem) {
		this.audio = audio;
		this.item = paramAudioItem;
	}

	@Override
	public final void onLoaded(TrackMetadata2 trackMetadata) {
		Audio48929.applyTrackInfo(audio, item, trackMetadata);
	}

	@Override
	public final void onError(String url, int code) {
		String str = "onError: " + code + " for: " + url;
		switch (code) {
			default:
				return;
			case -3:
			case -1:
				audio.lastBad7Html = url;
				return;
		}
	}
}
