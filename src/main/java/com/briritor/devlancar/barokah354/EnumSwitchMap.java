/*
 * Holds lookup tables from enum ordinals to small case numbers, so a switch can index an array by
 * ordinal() and branch on the number. Each array is sized by the values() of the enum it indexes,
 * and every entry is set inside its own NoSuchFieldError guard. A constant that is missing at run
 * time leaves its slot at the array default 0 instead of failing class initialisation.
 */
package com.briritor.devlancar.barokah354;

final class EnumSwitchMap
{

    EnumSwitchMap()
    {
    }

    /**
     * Despite its name this table is sized and indexed by PlaylistMode: SEQUENTIAL maps to 1 and
     * SHUFFLE to 2.
     */
    static final int $SwitchMap$com$briritor$devlancar$barokah354$ShuffleMode[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[];
    static final int $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[];
    static final int $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[];

    static {
        try { $SwitchMap$com$briritor$devlancar$barokah354$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2; } catch(NoSuchFieldError e) { }

        // Indexed by PlaylistStatus: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3, and any
        // other status 0.
        $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError = new int[PlaylistStatus.values().length];
        try { $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch(NoSuchFieldError e) { }

        // PlayerState Preparing, Stopped, Playing and Paused map to 1 to 4 in that order, so the
        // slot at Playing.ordinal() holds 3.
        $SwitchMap$com$briritor$devlancar$barokah354$PlayerState = new int[PlayerState.values().length];
        try { $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch(NoSuchFieldError e) { }

        // RepeatMode OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode = new int[RepeatMode.values().length];
        try { $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch(NoSuchFieldError e) { }
        try { $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch(NoSuchFieldError e) { }
    }

}
