package com.briritor.devlancar.barokah354;

final class AudioPlaylistShowRunnable
  implements Runnable
{
  final Audio48747 activity;
  final AudioItem item;

  AudioPlaylistShowRunnable(Audio48747 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Gives the fields a null TrackInfo would: title and description from the item, the rest empty.
   * Here pendingTask is cleared before the fields are set.
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.pendingTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
