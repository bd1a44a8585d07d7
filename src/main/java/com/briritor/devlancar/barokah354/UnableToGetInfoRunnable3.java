/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * activity as the toast's context.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class UnableToGetInfoRunnable3
  implements Runnable
{
  final Audio48886 audio;

  UnableToGetInfoRunnable3(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
