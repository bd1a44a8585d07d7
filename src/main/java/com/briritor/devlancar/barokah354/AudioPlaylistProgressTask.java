package com.briritor.devlancar.barokah354;

final class AudioPlaylistProgressTask
  implements Runnable
{
  final Audio48747 activity;

  AudioPlaylistProgressTask(Audio48747 paramAudio48914)
  {
    this.activity = paramAudio48914;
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
      int i = this.activity.audioService.getPosition();
      // A -1 from getPosition reaches the bar as is, but the label shows 0:00.
      if (i != -1)
      {
        this.activity.seekBar.setProgress(i);
        Audio48747 localAudio48914 = this.activity;
        String str = TimeFormat.format(i);
        localAudio48914.setCurrentTime(str);
      }
      else
      {
        this.activity.seekBar.setProgress(i);
        this.activity.setCurrentTime("0:00");
      }
      if (this.activity.audioService.isPlaying())
        this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
    }
  }
}
