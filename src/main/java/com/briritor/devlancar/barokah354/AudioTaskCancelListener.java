/*
 * On dialog cancel, it cancels Audio48580's running trackInfoLoader with interruption, drops it
 * and the pending item, and removes dialog 3. It does nothing if no loader exists.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class AudioTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48580 audio;

  AudioTaskCancelListener(Audio48580 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.trackInfoLoader != null)
    {
      this.audio.trackInfoLoader.cancel(true);
      this.audio.trackInfoLoader = null;
      this.audio.pendingItem = null;
      this.audio.removeDialog(3);
    }
  }
}
