/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio48576 screen,
 * which registers this receiver in onStart and unregisters it in onStop.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48576$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio48576 activity;

	public Audio48576$SetRingtoneReceiver(final Audio48576 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action) ||
			"com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
