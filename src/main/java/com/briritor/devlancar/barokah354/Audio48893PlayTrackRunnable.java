package com.briritor.devlancar.barokah354;

/**
 * Replaces the progress dialog with the track-info dialog for the given metadata, then calls
 * hasNewHtml with the item's URI.
 */
final class Audio48893PlayTrackRunnable
  implements Runnable
{
  final Audio48748 audio;
  final AudioItem item;
  final TrackMetadata2 info;

  Audio48893PlayTrackRunnable(Audio48748 audio, AudioItem item, TrackMetadata2 info)
  {
    this.audio = audio;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.setTrackInfo(this.item, this.info);
    this.audio.trackInfoScrollY = 0;
    // Set before showDialog so the flag is already true while dialog 2 is shown.
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    this.audio.hasNewHtml(this.item.getUri());
  }
}
