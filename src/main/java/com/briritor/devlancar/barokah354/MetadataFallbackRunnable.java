/*
 * Shows dialog 2 with only the item's own title and description when no metadata is available,
 * blanking the artist, album, year and shoutcast fields and clearing the info task.
 */
package com.briritor.devlancar.barokah354;

final class MetadataFallbackRunnable implements Runnable {

    MetadataFallbackRunnable(Audio48576 activity, AudioItem audioitem) {
        super();
        this.activity = activity;
        item = audioitem;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resets the offset so ScrollToPositionRunnable opens the info at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio48576 activity;
    
    final AudioItem item;
}
