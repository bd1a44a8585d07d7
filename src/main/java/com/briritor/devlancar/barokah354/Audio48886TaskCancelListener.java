/*
 * When the dialog is cancelled while a track-info task exists, it cancels that task with
 * interruption, clears it and the pending item, and removes dialog 3. With no task, nothing
 * happens.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class Audio48886TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48886 audio;

  Audio48886TaskCancelListener(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      this.audio.trackInfoTask = null;
      this.audio.pendingTrackInfoItem = null;
      this.audio.removeDialog(3);
    }
  }
}
