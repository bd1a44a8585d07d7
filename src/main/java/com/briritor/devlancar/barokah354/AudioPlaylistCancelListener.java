/*
 * Clears showingTrackInfo on Audio48747 when the dialog it is attached to is cancelled.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class AudioPlaylistCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48747 activity;

  AudioPlaylistCancelListener(Audio48747 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
