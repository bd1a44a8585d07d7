/*
 * When the wait dialog is cancelled, cancels the pending task with cancel(true), clears
 * pendingTask and pendingItem, and removes dialog 3. With no pending task it does nothing.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class CachedAudioTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48747 activity;

  CachedAudioTaskCancelListener(Audio48747 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.pendingTask != null)
    {
      this.activity.pendingTask.cancel(true);
      this.activity.pendingTask = null;
      this.activity.pendingItem = null;
      this.activity.removeDialog(3);
    }
  }
}
