/*
 * Clears the owning activity's infoDialogShown flag when a dialog is cancelled, for example with
 * the back key.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener{

    DialogDismissListener(AudioActivity owner)
    {
        activity = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.infoDialogShown = false;
    }

    final AudioActivity activity;
}
