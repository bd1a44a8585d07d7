/*
 * Clears the owning activity's infoDialogShown flag when any dialog button is clicked, whatever
 * its index.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener{

    DialogClickListener(AudioActivity owner)
    {
        activity = owner;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        activity.infoDialogShown = false;
    }

    final AudioActivity activity;
}
