package com.briritor.devlancar.barokah354;

final class PlayAndShowRunnable implements Runnable {

    private final Audio48766 activity;
    private final AudioItem item;
    private final TrackMetadata2 result;

    PlayAndShowRunnable(Audio48766 activity, AudioItem item, TrackMetadata2 result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Fills the fields from the fetched result and shows dialog 2, then announces the track by
        // its URL.
        activity.removeDialog(3);
        Audio48766.applyTrackInfo(activity, item, result);
        Audio48766.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio48766.announceTrack(activity, item.getUrl());
    }
}
