package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled instead of clicked.
 */
final class Audio48580DismissCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    final Audio48580 audio;

    Audio48580DismissCancelListener(Audio48580 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
