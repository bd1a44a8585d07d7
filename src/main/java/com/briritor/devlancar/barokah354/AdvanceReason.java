package com.briritor.devlancar.barokah354;

/**
<<<<<<< HEAD
 * Why the playlist moves on: the user asked for the next track, or the current one ended.
=======
 * Why a playlist moves to its next track: the user asked (MANUAL), or the current track finished
 * playing (AUTOMATIC).
>>>>>>> main
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
