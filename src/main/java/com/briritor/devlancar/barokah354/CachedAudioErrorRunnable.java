/*
 * Removes dialog 3 from Audio48893 and shows a long toast with the string saying the track info
 * could not be fetched.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class CachedAudioErrorRunnable
  implements Runnable
{
  final Audio48893 activity;

  CachedAudioErrorRunnable(Audio48893 paramAudio48893)
  {
    this.activity = paramAudio48893;
  }

  public final void run()
  {
    this.activity.removeDialog(3);
    Audio48893 localAudio48893 = this.activity;
    Toast.makeText(localAudio48893, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
