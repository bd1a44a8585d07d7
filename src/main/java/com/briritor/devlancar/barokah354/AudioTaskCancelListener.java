package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

/**
 * Abandons the track-info lookup when its progress dialog is cancelled.
 */
final class AudioTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48879 audio;

  AudioTaskCancelListener(Audio48879 paramAudio48879)
  {
    this.audio = paramAudio48879;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // With no task running, a cancel does nothing.
    if (this.audio.trackInfoTask != null)
    {
      // Passing true allows the running background work to be interrupted.
      this.audio.trackInfoTask.cancel(true);
      Audio48879.access$5300(this.audio);
      Audio48879.access$5000(this.audio);
      // Dialog 3 is discarded, so it is built fresh the next time it is shown.
      this.audio.removeDialog(3);
    }
  }
}
