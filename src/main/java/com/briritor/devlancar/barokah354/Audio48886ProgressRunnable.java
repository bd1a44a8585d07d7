/*
 * Copies the service's playback position to the seek bar and the current-time label. While the
 * service is playing, it reposts audio.progressRunnable on the seek bar every 1000 ms, so updates
 * stop once playback stops.
 */
package com.briritor.devlancar.barokah354;

final class Audio48886ProgressRunnable
  implements Runnable
{
  final Audio48886 audio;

  Audio48886ProgressRunnable(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int position = this.audio.audioService.getPosition();
        // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
        // formatted time.
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setTimeCurrent(TimeFormat.format(position));
        }
        else
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setTimeCurrent("0:00");
        }
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
      }
    }
  }
}
