/*
 * Clears Audio48886's showingTrackInfo flag when any button of the dialog is clicked, whatever
 * value which carries.
 */
package com.briritor.devlancar.barokah354;

import android.content.DialogInterface;

final class Audio48886DismissClickListener
  implements DialogInterface.OnClickListener
{
  final Audio48886 audio;

  Audio48886DismissClickListener(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
