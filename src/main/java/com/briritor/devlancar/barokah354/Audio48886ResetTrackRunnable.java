/*
 * Shows dialog 2 for the item with only its title and description, after closing dialog 3 and
 * dropping the pending item and task. The artist, album, year and shoutcast fields are blanked,
 * and scrolling starts at the top.
 */
package com.briritor.devlancar.barokah354;

final class Audio48886ResetTrackRunnable
  implements Runnable
{
  final Audio48886 audio;
  final AudioItem item;

  Audio48886ResetTrackRunnable(Audio48886 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.pendingTrackInfoItem = null;
    this.audio.trackInfoTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
