/*
 * Clears showingTrackInfo on Audio48893 when the dialog it is attached to is cancelled.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CachedAudioCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48893 activity;

  CachedAudioCancelListener(Audio48893 paramAudio48893)
  {
    this.activity = paramAudio48893;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.showingTrackInfo = false;
  }
}
