/*
 * Hands the bound cache service to Audio48932. On connect it stores the service in
 * audioCacheService, sets serviceBound2 and requests a load of Audio48932_cache.dat. On disconnect
 * it clears serviceBound2.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB
		implements ServiceConnection {
	private final Audio48932 audio;

	CacheServiceConnectionB(Audio48932 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires a ServiceBinder; any other IBinder throws ClassCastException here.
		ServiceBinder binder = (ServiceBinder) service;
		audio.audioCacheService = (AudioCacheService) binder.getService();
		audio.serviceBound2 = true;

		audio.audioCacheService.requestLoad("Audio48932_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound2 = false;
		// pendingLoader is dropped after the flag is already cleared.
		audio.pendingLoader = null;
	}
}
