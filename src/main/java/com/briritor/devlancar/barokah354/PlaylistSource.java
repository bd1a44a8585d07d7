package com.briritor.devlancar.barokah354;

/**
 * Where a playlist came from.
 */
public enum PlaylistSource {
    AUTOMATIC
}
