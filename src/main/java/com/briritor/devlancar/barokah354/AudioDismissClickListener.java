package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog is closed with its button. Cancels are handled by
 * AudioDismissCancelListener.
 */
final class AudioDismissClickListener
  implements DialogInterface.OnClickListener
{
  final Audio48879 audio;

  AudioDismissClickListener(Audio48879 paramAudio48879)
  {
    this.audio = paramAudio48879;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Without this the flag stays true after the dialog has closed.
    this.audio.showingTrackInfo = false;
  }
}
