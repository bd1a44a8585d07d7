/*
 * Receives a track info lookup result for Audio48893. It fills the track info fields from the
 * result and the item, then shows dialog 2. Calls to Audio48893's access methods are placed
 * between the steps, and their order is kept.
 */
package com.briritor.devlancar.barokah354;

final class CachedAudioInfoCallback
  implements TrackInfoCallback4
{
  final Audio48893 activity;
  final AudioItem item;

  CachedAudioInfoCallback(Audio48893 paramAudio48893, AudioItem paramAudioItem)
  {
    this.activity = paramAudio48893;
    this.item = paramAudioItem;
  }

  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    // access$5000 runs right after the wait dialog is removed and before any field is written.
    Audio48893.access$5000(this.activity);
    Audio48893 localAudio48893 = this.activity;
    String str1 = this.item.getTitle();
    localAudio48893.trackInfoTitle = str1;
    // A null result still opens the dialog, with artist, album and year as empty strings rather
    // than null.
    if (paramTrackInfo != null)
    {
      Audio48893 localAudio48893artist = this.activity;
      String str2 = paramTrackInfo.getArtist();
      localAudio48893artist.trackInfoArtist = str2;
      Audio48893 localAudio48893album = this.activity;
      String str4 = paramTrackInfo.getAlbum();
      localAudio48893album.trackInfoAlbum = str4;
      Audio48893 localAudio48893year = this.activity;
      String str5 = paramTrackInfo.getYear();
      localAudio48893year.trackInfoYear = str5;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    Audio48893 localAudio48893platform = this.activity;
    // The detail text always comes from the item through getDetail, never from the lookup result.
    String str3 = this.item.getDetail();
    localAudio48893platform.trackInfoDetail = str3;
    // access$4600 runs before showingTrackInfo is set, and access$5300 runs after it but before
    // showDialog(2). CachedAudioShowRunnable instead runs access$5300 before the fields are
    // written.
    Audio48893.access$4600(this.activity);
    this.activity.showingTrackInfo = true;
    Audio48893.access$5300(this.activity);
    this.activity.showDialog(2);
  }
}
