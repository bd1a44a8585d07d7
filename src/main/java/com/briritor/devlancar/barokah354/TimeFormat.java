package com.briritor.devlancar.barokah354;

/**
 * Formats playback times for the time labels.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * Milliseconds as minutes and seconds, "m:ss" (e.g. 75000 gives "1:15").
     */
    public static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
