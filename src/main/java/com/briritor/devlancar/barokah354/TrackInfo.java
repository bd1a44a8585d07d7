package com.briritor.devlancar.barokah354;

/**
 * The tags of a file. Every field is a string, empty when the tag is missing, never null.
 */
final class TrackInfo {

	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	static TrackInfo empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

}
