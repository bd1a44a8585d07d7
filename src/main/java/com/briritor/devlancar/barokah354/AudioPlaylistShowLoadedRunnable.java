package com.briritor.devlancar.barokah354;

final class AudioPlaylistShowLoadedRunnable
  implements Runnable
{
  final Audio48914 activity;
  final AudioItem item;
  final TrackMetadata2 result;

  AudioPlaylistShowLoadedRunnable(Audio48914 paramAudio48914, AudioItem paramAudioItem, TrackMetadata2 paramTrackMetadata2)
  {
    this.activity = paramAudio48914;
    this.item = paramAudioItem;
    this.result = paramTrackMetadata2;
  }

  /**
   * Dialog 3 is removed before dialog 2 is shown. access$4100 gets the item's path only after
   * both.
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio48914 localAudio48914 = this.activity;
    AudioItem localAudioItem = this.item;
    TrackMetadata2 localTrackMetadata2 = this.result;
    Audio48914.access$3200(localAudio48914, localAudioItem, localTrackMetadata2);
    Audio48914.access$4600(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    String str = this.item.getPath();
    Audio48914.access$4100(this.activity, str);
  }
}
