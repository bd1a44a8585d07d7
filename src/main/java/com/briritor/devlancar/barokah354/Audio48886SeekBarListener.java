/*
 * Acts only on user drags while a playback service is set. The service seeks to the new position
 * only when isPlayingPlaylist holds, yet the time label follows the thumb either way. Programmatic
 * progress changes arrive with fromUser false and are ignored.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class Audio48886SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio48886 audio;

  Audio48886SeekBarListener(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingPlaylist())
        this.audio.audioService.seekTo(progress);
      this.audio.setTimeCurrent(TimeFormat.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
