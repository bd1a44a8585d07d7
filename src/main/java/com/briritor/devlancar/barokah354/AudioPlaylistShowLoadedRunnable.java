package com.briritor.devlancar.barokah354;

final class AudioPlaylistShowLoadedRunnable
  implements Runnable
{
  final Audio48747 activity;
  final AudioItem item;
  final TrackMetadata2 result;

  AudioPlaylistShowLoadedRunnable(Audio48747 activity, AudioItem item, TrackMetadata2 result)
  {
    this.activity = activity;
    this.item = item;
    this.result = result;
  }

  /**
   * Dialog 3 is removed before dialog 2 is shown. hasNewHtml gets the item's URI only after
   * both.
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.setTrackInfo(this.item, this.result);
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    this.activity.hasNewHtml(this.item.getUri());
  }
}
