/*
 * Fills the AudioActivityAlt's info fields from a track-info result and opens the info dialog.
 * Title and description always come from the item. Artist, album and year come from the result, or
 * become empty strings when the result is null, and the comment is always cleared. infoDialogShown
 * is set before dialog 2 is shown.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoCallbackAlt implements TrackInfoCallback4{

    TrackInfoCallbackAlt(AudioActivityAlt owner, AudioItem trackItem)
    {
        activity = owner;
        item = trackItem;
    }

    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        AudioActivityAlt.access$5000(activity);
        activity.infoTitle = item.getTitle();
        if(info != null)
        {
            activity.infoArtist = info.getArtist();
            activity.infoAlbum = info.getAlbum();
            activity.infoYear = info.getYear();
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        AudioActivityAlt.access$4600(activity);
        activity.infoDialogShown = true;
        AudioActivityAlt.access$5300(activity);
        activity.showDialog(2);
    }

    final AudioActivityAlt activity;
    final AudioItem item;
}
