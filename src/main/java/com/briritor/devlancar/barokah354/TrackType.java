package com.briritor.devlancar.barokah354;

import java.util.Locale;

/**
 * The kind of a track, as named in the AudioNNNNN_track_types arrays: a file bundled in the assets,
 * a remote audio file, a live stream, or a podcast feed that is expanded into its episodes.
 */
public enum TrackType {
    ASSET,
    FILE,
    LIVE,
    PODCAST;

    public boolean isLive() {
        return this == LIVE;
    }

    public boolean isExpandable() {
        return this == PODCAST;
    }

    /**
     * Reads a value of a track types array ("asset", "file", "live", "podcast").
     */
    public static TrackType fromString(String value) {
        return valueOf(value.trim().toUpperCase(Locale.US));
    }
}
