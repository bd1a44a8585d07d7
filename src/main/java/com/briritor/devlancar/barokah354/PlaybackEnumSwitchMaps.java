/*
 * Holds lookup tables that turn the ordinal of a PlaylistMode, PlaylistStatus, PlayerState or
 * RepeatMode constant into a fixed case number starting at 1. Switches over these enums therefore
 * keep working when the constants are reordered. Each table is sized by values().length and filled
 * once in the static initializer. An unresolvable constant raises NoSuchFieldError, which is
 * caught, so its slot keeps the default 0, a number no entry here uses.
 */
package com.briritor.devlancar.barokah354;

final class PlaybackEnumSwitchMaps
{
  /**
   * Despite its name, this table is sized and indexed by PlaylistMode: SEQUENTIAL maps to 1 and
   * SHUFFLE to 2.
   */
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlaylistStatus;
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayerState;
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode;

  static
  {
    // Each assignment has its own try, so one missing constant does not stop the rest of the table
    // being filled.
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3. For example, if
    // ERROR_LOADING has ordinal 0, slot 0 holds 2. Any other status keeps 0.
    $SwitchMap$com$briritor$devlancar$barokah354$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order; any other
    // PlayerState constant keeps 0.
    $SwitchMap$com$briritor$devlancar$barokah354$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 respectively.
    $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}
