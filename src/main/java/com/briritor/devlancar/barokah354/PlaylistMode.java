package com.briritor.devlancar.barokah354;

/**
 * The order in which a playlist is played; stored by name in preferences.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
