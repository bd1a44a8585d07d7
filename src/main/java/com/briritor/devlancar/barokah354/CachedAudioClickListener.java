/*
 * Any button click on the dialog, whatever the value of which, clears showingTrackInfo on
 * Audio48747.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CachedAudioClickListener
  implements DialogInterface.OnClickListener
{
  final Audio48747 activity;

  CachedAudioClickListener(Audio48747 activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
