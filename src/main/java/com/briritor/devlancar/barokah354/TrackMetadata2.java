package com.briritor.devlancar.barokah354;

/**
 * The status of a live stream, as its Shoutcast-style status page (/7.html) gives it. empty() is
 * one shared instance: the screens compare with it by reference to tell "no status".
 */
final class TrackMetadata2 {

	TrackMetadata2(int currentListeners, int streamStatus, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static TrackMetadata2 empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * 0 when the stream is offline.
	 */
	public int getStreamStatus() {
		return streamStatus;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}

	private static final TrackMetadata2 EMPTY = new TrackMetadata2(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

}
