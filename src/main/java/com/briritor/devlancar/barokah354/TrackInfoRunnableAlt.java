/*
 * Opens the AudioActivityAlt's info dialog for a track using only its own details. Title and
 * description come from the item, and artist, album, year and comment are left empty. Dialog 3 is
 * removed first, and infoDialogShown is set before dialog 2 appears.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoRunnableAlt implements Runnable{

    TrackInfoRunnableAlt(AudioActivityAlt owner, AudioItem trackItem)
    {
        activity = owner;
        item = trackItem;
    }

    public final void run()
    {
        activity.removeDialog(3);
        AudioActivityAlt.access$5000(activity);
        AudioActivityAlt.access$5300(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        AudioActivityAlt.access$4600(activity);
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }

    final AudioActivityAlt activity;
    final AudioItem item;
}
