/*
 * Cancel listener for the track-info loading dialog. If a track-info task exists, it is cancelled
 * with interruption, the task and pending item are cleared and dialog 3 is removed. Otherwise
 * nothing happens.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class Audio48578CancelTaskListener
        implements android.content.DialogInterface.OnCancelListener
{
    final Audio48578 audio;

    Audio48578CancelTaskListener(Audio48578 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
