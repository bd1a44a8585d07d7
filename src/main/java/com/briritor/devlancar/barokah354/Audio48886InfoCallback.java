/*
 * When track info arrives, it closes dialog 3, clears the pending item and task, fills
 * Audio48886's track-info fields from the item and the result, and opens dialog 2.
 */
package com.briritor.devlancar.barokah354;

final class Audio48886InfoCallback
  implements TrackInfoCallback4
{
  final Audio48886 audio;
  final AudioItem item;

  Audio48886InfoCallback(Audio48886 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.audio.removeDialog(3);
    this.audio.pendingTrackInfoItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with artist, album and year left empty.
    if (trackInfo != null)
    {
      this.audio.trackInfoArtist = trackInfo.getArtist();
      this.audio.trackInfoAlbum = trackInfo.getAlbum();
      this.audio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    // On this path the shoutcast field is always blank, and the dialog's scroll position starts at
    // the top.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoTask = null;
    this.audio.showDialog(2);
  }
}
