/*
 * Tables that turn enum constants into small case numbers for switch statements over PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode. A switch reads table[constant.ordinal()]: for
 * example PlayerState.Paused gives 4 and RepeatMode.ALL_TRACKS gives 3. A constant that has no
 * entry reads as 0, which matches no case.
 */
package com.briritor.devlancar.barokah354;

final class AudioPlaylistSwitchMaps
{
  /**
   * Despite its name, this table is indexed by PlaylistMode ordinals, and it is created here
   * rather than in the static block. Each table is sized by values().length, so every ordinal is a
   * valid index.
   */
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$ShuffleMode = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError;
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayerState;
  static final int[] $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode;

  /**
   * Each entry is written inside its own try. If a constant is missing from the enum at run time,
   * NoSuchFieldError is swallowed and only that slot stays 0, while the other entries are still
   * filled in.
   */
  static
  {
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // The PlaylistError table is indexed by PlaylistStatus ordinals and maps the three error
    // statuses to 1, 2 and 3.
    $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // Preparing, Stopped, Playing and Paused map to 1 through 4.
    $SwitchMap$com$briritor$devlancar$barokah354$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // OFF, ONE_TRACK and ALL_TRACKS map to 1 through 3.
    $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
  }
}
