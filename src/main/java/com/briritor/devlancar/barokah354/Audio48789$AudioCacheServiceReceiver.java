/*
 * onReceive copies the activity field into a local and otherwise ignores every broadcast it
 * receives.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48789$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio48789 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio48789 activity = this.activity;
	}

}
