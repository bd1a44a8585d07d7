/*
 * Click listener that clears Audio48773.showingTrackInfo for any button, whatever index which
 * holds.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    final Audio48773 activity;
    DialogOkListener(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
