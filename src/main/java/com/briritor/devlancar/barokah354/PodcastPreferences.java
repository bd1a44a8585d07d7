package com.briritor.devlancar.barokah354;

import android.content.Context;

/**
 * The player settings the screens read when they start.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /**
     * The player type to use; streaming is the only one there is.
     */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
