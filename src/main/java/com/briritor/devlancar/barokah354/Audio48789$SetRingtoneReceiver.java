/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity it is built
 * with; onReceive matches both actions but takes no action for either.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48789$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio48789 activity;

	public Audio48789$SetRingtoneReceiver(Audio48789 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
