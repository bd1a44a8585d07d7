/*
 * Registered by the host activity for the ringtone service's success and error broadcasts; both
 * branches of onReceive only match the action and take no further step.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48578$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio48578 activity;
	
	public Audio48578$SetRingtoneReceiver(Audio48578 hostActivity)
	{
		super();
		activity = hostActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action))
		{
		}
	}}
