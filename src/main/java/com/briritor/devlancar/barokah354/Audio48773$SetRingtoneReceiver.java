/*
 * The player activity registers this receiver in onStart for the ringtone service's RINGTONE_SET
 * and ERROR actions and unregisters it in onStop; onReceive shows nothing to the user for either
 * one.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48773$SetRingtoneReceiver extends
		BroadcastReceiver {

	final Audio48773 activity;

	public Audio48773$SetRingtoneReceiver(Audio48773 player) {
		super();
		activity = player;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Errors from the ringtone service are not shown.
			"com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action);
		}
	}
}
