package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog is closed with its button. Cancels are handled by
 * Audio48580DismissCancelListener.
 */
final class AudioDismissClickListener
  implements DialogInterface.OnClickListener
{
  final Audio48580 audio;

  AudioDismissClickListener(Audio48580 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Without this the flag stays true after the dialog has closed.
    this.audio.showingTrackInfo = false;
  }
}
