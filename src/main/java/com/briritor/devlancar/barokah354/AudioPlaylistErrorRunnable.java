package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class AudioPlaylistErrorRunnable
  implements Runnable
{
  final Audio48747 activity;

  AudioPlaylistErrorRunnable(Audio48747 paramAudio48914)
  {
    this.activity = paramAudio48914;
  }

  /**
   * Closes dialog 3 and shows a toast of duration 1, LENGTH_LONG.
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio48747 localAudio48914 = this.activity;
    Toast.makeText(localAudio48914, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
