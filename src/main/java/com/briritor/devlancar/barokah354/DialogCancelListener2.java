/*
 * Cancel listener that clears Audio48773.showingTrackInfo when its dialog is cancelled, for
 * example with the back key.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DialogCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    final Audio48773 activity;
    DialogCancelListener2(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
