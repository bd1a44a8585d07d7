/*
 * Shows dialog 2 for an item on Audio48893 without lookup data. Title and detail come from the
 * item and artist, album, year and shoutcast text are set empty. Unlike CachedAudioInfoCallback,
 * access$5300 runs here right after access$5000, before any field is written. access$4600 still
 * runs just before showingTrackInfo is set.
 */
package com.briritor.devlancar.barokah354;

final class CachedAudioShowRunnable
  implements Runnable
{
  final Audio48893 activity;
  final AudioItem item;

  CachedAudioShowRunnable(Audio48893 paramAudio48893, AudioItem paramAudioItem)
  {
    this.activity = paramAudio48893;
    this.item = paramAudioItem;
  }

  public final void run()
  {
    // The wait dialog is removed before the access calls and field writes, and dialog 2 is shown
    // last.
    this.activity.removeDialog(3);
    Audio48893.access$5000(this.activity);
    Audio48893.access$5300(this.activity);
    Audio48893 localAudio48893 = this.activity;
    String str1 = this.item.getTitle();
    localAudio48893.trackInfoTitle = str1;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    Audio48893 localAudio48893platform = this.activity;
    String str2 = this.item.getDetail();
    localAudio48893platform.trackInfoDetail = str2;
    Audio48893.access$4600(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
