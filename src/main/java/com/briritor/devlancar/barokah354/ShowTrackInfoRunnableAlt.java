/*
 * Shows dialog 2 for one Audio48766 item without fetched metadata. It removes dialog 3 and drops
 * the pending item and the task. Title and description come from the item, the other fields are
 * set empty, and the scroll offset is reset before the dialog is shown.
 */
package com.briritor.devlancar.barokah354;

final class ShowTrackInfoRunnableAlt implements Runnable {

    private final Audio48766 activity;
    private final AudioItem item;

    ShowTrackInfoRunnableAlt(Audio48766 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.mPendingItem = null;
        // The task is cleared before the new values are assigned below.
        activity.mTrackInfoTask = null;

        activity.mTrackInfoTitle = item.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();

        activity.mTrackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
