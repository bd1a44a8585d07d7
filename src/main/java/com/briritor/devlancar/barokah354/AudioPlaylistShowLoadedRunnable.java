package com.briritor.devlancar.barokah354;

final class AudioPlaylistShowLoadedRunnable
  implements Runnable
{
  final Audio48747 activity;
  final AudioItem item;
  final TrackMetadata2 result;

  AudioPlaylistShowLoadedRunnable(Audio48747 paramAudio48914, AudioItem paramAudioItem, TrackMetadata2 paramTrackMetadata2)
  {
    this.activity = paramAudio48914;
    this.item = paramAudioItem;
    this.result = paramTrackMetadata2;
  }

  /**
   * Dialog 3 is removed before dialog 2 is shown. hasNewHtml gets the item's URI only after
   * both.
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio48747 localAudio48914 = this.activity;
    AudioItem localAudioItem = this.item;
    TrackMetadata2 localTrackMetadata2 = this.result;
    localAudio48914.setTrackInfo(localAudioItem, localTrackMetadata2);
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    String str = this.item.getUri();
    this.activity.hasNewHtml(str);
  }
}
