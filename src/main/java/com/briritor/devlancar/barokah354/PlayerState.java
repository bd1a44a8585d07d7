package com.briritor.devlancar.barokah354;

/**
 * The state of the audio service's player; the names travel in broadcasts and preferences and are
 * read back with valueOf().
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
