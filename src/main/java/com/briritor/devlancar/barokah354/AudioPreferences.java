package com.briritor.devlancar.barokah354;

/**
 * The download-cache settings the screens' cache refresh tasks read. The app has no settings
 * screen, so they are fixed: cached files are kept, and nothing is downloaded unasked.
 */
public final class AudioPreferences {

    private AudioPreferences() {
    }

    public static boolean isCachingEnabled() {
        return true;
    }

    public static boolean isAutoDownloadEnabled() {
        return false;
    }
}
