/*
 * Clears Audio48879's showingTrackInfo flag when the dialog it is attached to is cancelled rather
 * than closed by a button.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class AudioDismissCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48879 audio;

  AudioDismissCancelListener(Audio48879 paramAudio48879)
  {
    this.audio = paramAudio48879;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.audio.showingTrackInfo = false;
  }
}
