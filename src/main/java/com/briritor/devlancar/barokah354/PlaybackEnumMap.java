/*
 * Holds four lookup tables that turn values of PlaylistMode, PlaylistStatus, PlayerState and
 * RepeatMode into small case numbers starting at 1. Each table is an int array indexed by a
 * constant's ordinal. The static initializer sizes each array to its enum's values().length and
 * fills one slot for each listed constant. Each store sits in its own try, so a constant missing
 * at run time throws NoSuchFieldError, which is swallowed. That slot then stays 0 while the others
 * are still filled.
 */
package com.briritor.devlancar.barokah354;

final class PlaybackEnumMap {

    /**
     * Named for PlayOrder but sized and filled from PlaylistMode: SEQUENTIAL reads 1, SHUFFLE
     * reads 2, and any other mode reads the default 0.
     */
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError;
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayerState;
    static final int[] $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode;

    static {
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // Allocated here, after the PlayOrder entries, instead of at its declaration.
        // PlaylistStatus values other than the three errors read 0.
        $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // For example, PlayerState.Paused reads back 4, and an unlisted state reads 0.
        $SwitchMap$com$briritor$devlancar$barokah354$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        // OFF, ONE_TRACK and ALL_TRACKS read 1, 2 and 3 in that order.
        $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }

}
