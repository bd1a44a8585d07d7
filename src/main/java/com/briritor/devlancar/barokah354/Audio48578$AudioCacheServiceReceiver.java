/*
 * Holds a reference to the host activity, and onReceive only copies that reference into a local
 * without acting on the broadcast.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48578$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio48578 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio48578 hostActivity;

		hostActivity = activity;
	}
}
