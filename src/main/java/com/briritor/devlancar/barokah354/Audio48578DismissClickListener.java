/*
 * Clears showingTrackInfo when any dialog button is clicked; the button index i is ignored. It
 * pairs with the cancel listener for the other way the dialog closes.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class Audio48578DismissClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final Audio48578 audio;

    Audio48578DismissClickListener(Audio48578 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        audio.showingTrackInfo = false;
    }
}
