package com.briritor.devlancar.barokah354;

/**
 * State of the player in AudioService. The names travel as text (the STATE broadcast extra, the
 * "playerState" preference) and are read back with valueOf.
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
