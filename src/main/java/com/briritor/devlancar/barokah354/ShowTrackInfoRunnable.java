/*
 * Shows dialog 2 for one Audio48748 item without fetched metadata. It removes dialog 3 and drops
 * the pending item and the info task. Title and description come from the item, the other fields
 * are set empty, and the scroll offset is reset before the dialog is shown.
 */
package com.briritor.devlancar.barokah354;

final class ShowTrackInfoRunnable implements Runnable {

    private final Audio48748 activity;
    private final AudioItem item;

    ShowTrackInfoRunnable(Audio48748 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        // The info task is dropped before the new values are assigned below.
        activity.infoTask = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
