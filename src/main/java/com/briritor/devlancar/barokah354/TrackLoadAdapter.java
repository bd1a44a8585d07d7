/*
 * Bridges a metadata load to the activity: a result goes to postTrackInfo with the item, and error
 * codes -3 and -1 store the error's text in lastHtml.
 */
package com.briritor.devlancar.barokah354;

final class TrackLoadAdapter implements LoadListener {

    TrackLoadAdapter(Audio48576 activity, AudioItem audioitem) {
        super();
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackMetadata2 trackmetadata2) {
        activity.postTrackInfo(item, trackmetadata2);
    }

    @Override
    public final void onError(String s, int i) {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s);
        // Any other code is ignored.
        switch (i) {
        case -3:
        case -1:
        	activity.lastHtml = s;
            return;
        }
    }

    final Audio48576 activity;
    final AudioItem item;
}
