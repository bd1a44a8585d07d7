package com.briritor.devlancar.barokah354;

final class AudioPlaylistInfoCallback
  implements TrackInfoCallback4
{
  final Audio48747 activity;
  final AudioItem item;

  AudioPlaylistInfoCallback(Audio48747 paramAudio48914, AudioItem paramAudioItem)
  {
    this.activity = paramAudio48914;
    this.item = paramAudioItem;
  }

  /**
   * Closes dialog 3, fills the track info fields and opens dialog 2. A null TrackInfo leaves
   * artist, album and year empty, not null.
   */
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    Audio48747 localAudio48914 = this.activity;
    String str1 = this.item.getTitle();
    localAudio48914.trackInfoTitle = str1;
    if (paramTrackInfo != null)
    {
      Audio48747 localAudio48914artist = this.activity;
      String str2 = paramTrackInfo.getArtist();
      localAudio48914artist.trackInfoArtist = str2;
      Audio48747 localAudio48914album = this.activity;
      String str4 = paramTrackInfo.getAlbum();
      localAudio48914album.trackInfoAlbum = str4;
      Audio48747 localAudio48914year = this.activity;
      String str5 = paramTrackInfo.getYear();
      localAudio48914year.trackInfoYear = str5;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // Shoutcast text is always cleared, and description, like title, always comes from the item,
    // whatever the lookup returned.
    this.activity.trackInfoShoutcast = "";
    Audio48747 localAudio48914platform = this.activity;
    String str3 = this.item.getDescription();
    localAudio48914platform.trackInfoDescription = str3;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.pendingTask = null;
    this.activity.showDialog(2);
  }
}
