/*
 * Scrolls the given ScrollView to the left edge at audio.trackInfoScrollY, reading the offset when
 * run rather than when constructed.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class Audio48879ScrollRunnable
  implements Runnable
{
  final Audio48580 audio;
  final ScrollView view;

  Audio48879ScrollRunnable(Audio48580 audio, ScrollView view)
  {
    this.audio = audio;
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
