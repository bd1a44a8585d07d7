/*
 * Seeks the player when the user drags the seek bar and updates the time label to match.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class AudioPlaylistSeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio48747 activity;

  AudioPlaylistSeekBarListener(Audio48747 activity)
  {
    this.activity = activity;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Changes made in code, such as the progress task's setProgress, arrive with fromUser false
    // and are ignored.
    if ((!fromUser) || (this.activity.audioService == null))
      return;
    // The player seeks only for the current playlist, but the label follows the thumb either way.
    if (this.activity.isCurrentPlaylistPlaying())
      this.activity.audioService.seekTo(progress);
    this.activity.setCurrentTime(TimeFormat.format(progress));
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
