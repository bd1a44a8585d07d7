/*
 * Receives a broadcast and calls only Audio48955.isDebugCache, discarding its result, so delivery
 * changes no screen state.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48955$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio48955 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Audio48955 activity = this.activity;
		Audio48955.isDebugCache();
	}
}
