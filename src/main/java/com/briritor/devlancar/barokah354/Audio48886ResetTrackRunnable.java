package com.briritor.devlancar.barokah354;

/**
 * Shows the track-info dialog with only the item's title and detail. Every tag field is blank.
 */
final class Audio48886ResetTrackRunnable
  implements Runnable
{
  final Audio48886 audio;
  final AudioItem item;

  Audio48886ResetTrackRunnable(Audio48886 paramAudio48886, AudioItem paramAudioItem)
  {
    this.audio = paramAudio48886;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Audio48886.access$5000(this.audio);
    Audio48886.access$5300(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDetail = this.item.getDetail();
    Audio48886.access$4600(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
