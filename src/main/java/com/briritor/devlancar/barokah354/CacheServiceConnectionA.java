/*
 * Hands the bound cache service to Audio48929. On connect it stores the service, sets serviceReady
 * and asks the service to load Audio48929_cache.dat. On disconnect it clears serviceReady and
 * calls onCacheServiceLost.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionA
		implements ServiceConnection {
	private final Audio48929 audio;

	CacheServiceConnectionA(Audio48929 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires the bound service to return a ServiceBinder; any other binder throws
		// ClassCastException.
		ServiceBinder binder = (ServiceBinder) service;
		audio.cacheService = (AudioCacheService) binder.getService();
		audio.serviceReady = true;

		audio.cacheService.requestLoad("Audio48929_cache.dat");

		Audio48929.getPendingState();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceReady = false;
		Audio48929.onCacheServiceLost(audio);

		Audio48929.getPendingState();
	}
}
