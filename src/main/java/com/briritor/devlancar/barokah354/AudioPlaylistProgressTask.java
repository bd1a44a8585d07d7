package com.briritor.devlancar.barokah354;

final class AudioPlaylistProgressTask
  implements Runnable
{
  final Audio48747 activity;

  AudioPlaylistProgressTask(Audio48747 activity)
  {
    this.activity = activity;
  }

  /**
   * Updates the bar and the label once, then posts positionUpdater again after 1000 ms only while
   * playing, so updates stop with playback.
   */
  public final void run()
  {
    if (this.activity.audioService == null)
      return;
    if (this.activity.seekBar != null)
    {
      int position = this.activity.audioService.getPosition();
      // A -1 from getPosition reaches the bar as is, but the label shows 0:00.
      if (position != -1)
      {
        this.activity.seekBar.setProgress(position);
        this.activity.setCurrentTime(TimeFormat.format(position));
      }
      else
      {
        this.activity.seekBar.setProgress(position);
        this.activity.setCurrentTime("0:00");
      }
      if (this.activity.audioService.isPlaying())
        this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
    }
  }
}
