/*
 * Broadcast receiver bound to an Audio48576 screen through its package-visible activity field,
 * which no constructor here assigns.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48576$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio48576 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio48576 activity = this.activity;
	}
}
