/*
 * Holds four ordinal-to-case tables that switch code can use, keyed by PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode. The listed constants get numbers in declaration
 * order: 1 to 2, 1 to 3, 1 to 4 and 1 to 3. Each array is as long as its enum's values(), so
 * constants with no entry stay 0. Every store is guarded by a catch of NoSuchFieldError. If a
 * listed constant no longer exists at run time, only its slot is skipped, and the class still
 * initializes.
 */
package com.briritor.devlancar.barokah354;

final class EnumSwitchMapsB {
	/**
	 * Indexed by PlaylistMode ordinal; for example, the slot of SEQUENTIAL holds 1 and any other
	 * unlisted constant reads 0.
	 */
	static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlayOrder = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlaylistError;
	static final int[] $SwitchMap$com$briritor$devlancar$barokah354$PlaybackState;
	static final int[] $SwitchMap$com$briritor$devlancar$barokah354$RepeatMode;

	static {
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		$SwitchMap$com$briritor$devlancar$barokah354$PlaylistError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		$SwitchMap$com$briritor$devlancar$barokah354$PlaybackState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlaybackState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$PlaybackState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		$SwitchMap$com$briritor$devlancar$barokah354$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			$SwitchMap$com$briritor$devlancar$barokah354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
	}
}
