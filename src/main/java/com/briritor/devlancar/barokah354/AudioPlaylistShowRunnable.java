package com.briritor.devlancar.barokah354;

final class AudioPlaylistShowRunnable
  implements Runnable
{
  final Audio48914 activity;
  final AudioItem item;

  AudioPlaylistShowRunnable(Audio48914 paramAudio48914, AudioItem paramAudioItem)
  {
    this.activity = paramAudio48914;
    this.item = paramAudioItem;
  }

  /**
   * Gives the fields a null TrackInfo would: title and detail from the item, the rest empty. Here
   * access$5300 runs before the fields are set.
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio48914.access$5000(this.activity);
    Audio48914.access$5300(this.activity);
    Audio48914 localAudio48914 = this.activity;
    String str1 = this.item.getTitle();
    localAudio48914.trackInfoTitle = str1;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    Audio48914 localAudio48914platform = this.activity;
    String str2 = this.item.getDetail();
    localAudio48914platform.trackInfoDetail = str2;
    Audio48914.access$4600(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
