package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CachedAudioTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48893 activity;

  CachedAudioTaskCancelListener(Audio48893 paramAudio48893)
  {
    this.activity = paramAudio48893;
  }

  /**
   * With no task, cancelling does nothing and dialog 3 stays. Otherwise the task is cancelled with
   * interruption and the dialog removed.
   */
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.trackInfoTask != null)
    {
      this.activity.trackInfoTask.cancel(true);
      Audio48893.access$5300(this.activity);
      Audio48893.access$5000(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
