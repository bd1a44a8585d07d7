package com.briritor.devlancar.barokah354;

/**
 * Why the playlist moves on: the user asked for the next track, or the current one ended.
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
