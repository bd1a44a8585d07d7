package com.briritor.devlancar.barokah354;

/**
 * What happens when a track ends; stored by name in preferences.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
