package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; onReceive ignores every intent.
 */
public class Audio48773$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	Audio48773 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no UI update here.
	}
}
