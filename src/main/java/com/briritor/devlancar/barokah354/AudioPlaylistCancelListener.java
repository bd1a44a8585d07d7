package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class AudioPlaylistCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio48747 activity;

  AudioPlaylistCancelListener(Audio48747 paramAudio48914)
  {
    this.activity = paramAudio48914;
  }

  /**
   * Clears the flag so a cancelled track info dialog no longer counts as showing.
   */
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.showingTrackInfo = false;
  }
}
