/*
 * Removes dialog 3 from Audio48747 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class AudioPlaylistErrorRunnable
  implements Runnable
{
  final Audio48747 activity;

  AudioPlaylistErrorRunnable(Audio48747 activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
