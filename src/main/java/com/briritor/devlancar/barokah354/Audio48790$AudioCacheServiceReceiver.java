/*
 * Broadcast receiver holding a reference to the activity; on each delivery it only copies that
 * reference into a local variable and changes nothing.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48790$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio48790 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio48790 activity = this.activity;
    }
}
