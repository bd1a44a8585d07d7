package com.briritor.devlancar.barokah354;

/**
 * Why a playlist moves to its next track: the user asked (MANUAL), or the current track finished
 * playing (AUTOMATIC).
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
