/*
 * Tags are set through chained setters that each return this builder, in any order or not at all,
 * with a later call overwriting the same tag; build() then makes a TrackInfo from them.
 */
package com.briritor.devlancar.barokah354;

/**
 * Collects the tags read from a file; a null tag becomes "".
 */
final class TrackMetadataBuilder {

	TrackMetadataBuilder title(String s) {
		title = s;
		return this;
	}

	TrackMetadataBuilder artist(String s) {
		artist = s;
		return this;
	}

	TrackMetadataBuilder album(String s) {
		album = s;
		return this;
	}

	TrackMetadataBuilder year(String s) {
		year = s;
		return this;
	}

	TrackMetadataBuilder duration(String s) {
		duration = s;
		return this;
	}

	TrackMetadataBuilder genre(String s) {
		genre = s;
		return this;
	}

	/**
	 * Each call makes a new TrackInfo from the fields as they are now, so the builder can still be
	 * changed and built again.
	 */
	TrackInfo build() {
		return new TrackInfo(orEmpty(title), orEmpty(artist), orEmpty(album), orEmpty(year), orEmpty(duration), orEmpty(genre));
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

}
