/*
 * Receives metadata from the info task and shows it in dialog 2: the title and description always
 * come from the item, while artist, album and year come from the returned info.
 */
package com.briritor.devlancar.barokah354;

final class MetadataLoadedCallback implements TrackInfoCallback4 {

    MetadataLoadedCallback(Audio48576 activity, AudioItem audioitem) {
        super();
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks those three fields rather than failing, giving the same dialog that
        // MetadataFallbackRunnable shows.
        if (trackinfo != null) {
        	activity.trackInfoArtist = trackinfo.getArtist();
        	activity.trackInfoAlbum = trackinfo.getAlbum();
        	activity.trackInfoYear = trackinfo.getYear();
        } else {
        	activity.trackInfoArtist = "";
        	activity.trackInfoAlbum = "";
        	activity.trackInfoYear = "";
        }
        // Shoutcast text is never filled from this metadata.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
    
    final Audio48576 activity;
    final AudioItem item;
}
