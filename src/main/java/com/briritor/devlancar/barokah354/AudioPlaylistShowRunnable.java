package com.briritor.devlancar.barokah354;

final class AudioPlaylistShowRunnable
  implements Runnable
{
  final Audio48747 activity;
  final AudioItem item;

  AudioPlaylistShowRunnable(Audio48747 paramAudio48914, AudioItem paramAudioItem)
  {
    this.activity = paramAudio48914;
    this.item = paramAudioItem;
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
    Audio48747 localAudio48914 = this.activity;
    String str1 = this.item.getTitle();
    localAudio48914.trackInfoTitle = str1;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    Audio48747 localAudio48914platform = this.activity;
    String str2 = this.item.getDescription();
    localAudio48914platform.trackInfoDescription = str2;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
