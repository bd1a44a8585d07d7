/*
 * Holds one track's title, artist, album and year, each starting as an empty string, plus an
 * entries list that starts empty, tied to the TrackStore that owns it.
 */
package com.briritor.devlancar.barokah354;

import java.util.ArrayList;

final class TrackMetadata {
    java.lang.String title;
    java.lang.String artist;
    java.lang.String album;
    java.lang.String year;
    final TrackStore owner;
    java.util.List entries;
    private TrackMetadata(TrackStore trackstore) {
        super();
        owner = trackstore;

        title = "";

        artist = "";

        album = "";

        year = "";

        entries = new ArrayList();
    }

    TrackMetadata(TrackStore trackstore, byte marker) {
        this(trackstore);
    }
}
