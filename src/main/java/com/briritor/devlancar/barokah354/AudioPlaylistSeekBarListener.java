package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class AudioPlaylistSeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio48747 activity;

  AudioPlaylistSeekBarListener(Audio48747 paramAudio48914)
  {
    this.activity = paramAudio48914;
  }

  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Only user moves act, so setProgress calls from the progress task never seek the player.
    if ((!paramBoolean) || (this.activity.audioService == null))
      return;
    // Outside the playing playlist only the label changes.
    boolean bool = this.activity.isCurrentPlaylistPlaying();
    if (bool)
      this.activity.audioService.seekTo(paramInt);
    String str = TimeFormat.format(paramInt);
    this.activity.setCurrentTime(str);
  }

  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
