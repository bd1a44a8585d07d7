package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

/**
 * Turns user drags on the seek bar into seeks on the playback service.
 */
final class Audio48886SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio48886 audio;

  Audio48886SeekBarListener(Audio48886 paramAudio48886)
  {
    this.audio = paramAudio48886;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Only user-made changes count here. The progress runnable's own setProgress calls are
    // ignored, so they cannot cause a seek.
    if ((paramBoolean) && (this.audio.audioService != null))
    {
      // Outside playlist playback the bar only moves the time label and does not seek.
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
