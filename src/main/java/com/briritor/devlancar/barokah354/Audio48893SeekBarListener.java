/*
 * Handles seek-bar changes for Audio48893. Only user-initiated changes with a service present are
 * acted on. The service seeks to the new progress only while isPlayingPlaylist is true, but the
 * time label is updated regardless. Touch start and stop are ignored.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class Audio48893SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio48893 audio;

  Audio48893SeekBarListener(Audio48893 paramAudio48893)
  {
    this.audio = paramAudio48893;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    if ((paramBoolean) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingPlaylist())
        this.audio.audioService.seekTo(paramInt);
      this.audio.setTimeCurrent(TimeFormat.format(paramInt));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
