/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number, so callers
 * can branch on numbers that do not depend on declaration order. Each table is sized to its enum's
 * constant count and filled once in the static initializer; unlisted constants keep 0.
 */
package com.briritor.devlancar.barokah354;

final class EnumSwitchMaps {

    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder = new int[PlaylistMode.values().length];
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError;
    /**
     * Indexed by PlayerState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayerState;
    /**
     * Indexed by RepeatMode ordinal: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode;

    static {
        // Each assignment is guarded on its own, so a constant missing at runtime raises
        // NoSuchFieldError, leaves only its slot at 0, and the remaining slots still fill.
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }

        $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror) { }

        $SwitchMap$com$briritor$devlancar$barokah354$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError nosuchfielderror) { }

        $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror) { }
    }
}
