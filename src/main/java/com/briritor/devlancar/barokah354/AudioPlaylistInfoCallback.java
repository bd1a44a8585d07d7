/*
 * Receives a track info lookup result and copies it, with the item's own title and description,
 * into Audio48747's track info fields. It then shows dialog 2.
 */
package com.briritor.devlancar.barokah354;

final class AudioPlaylistInfoCallback
  implements TrackInfoCallback4
{
  final Audio48747 activity;
  final AudioItem item;

  AudioPlaylistInfoCallback(Audio48747 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onTrackInfo(TrackInfo info)
  {
    // The wait dialog is removed and pendingItem cleared before any field is written.
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with artist, album and year set to empty strings
    // rather than null.
    if (info != null)
    {
      this.activity.trackInfoArtist = info.getArtist();
      this.activity.trackInfoAlbum = info.getAlbum();
      this.activity.trackInfoYear = info.getYear();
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
    this.activity.trackInfoDescription = this.item.getDescription();
    // ScrollToRunnable reads this value, so the dialog opens scrolled to the top.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.pendingTask = null;
    this.activity.showDialog(2);
  }
}
