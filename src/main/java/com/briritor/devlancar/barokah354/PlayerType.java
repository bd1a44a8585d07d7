package com.briritor.devlancar.barokah354;

/**
 * How the screens hand tracks to AudioService; streaming is the only kind.
 */
public enum PlayerType {
    STREAM
}
