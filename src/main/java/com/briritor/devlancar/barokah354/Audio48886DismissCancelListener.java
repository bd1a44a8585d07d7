/*
 * Clears Audio48886's showingTrackInfo flag when the dialog it listens to is cancelled instead of
 * closed by a button.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class Audio48886DismissCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48886 audio;

  Audio48886DismissCancelListener(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
