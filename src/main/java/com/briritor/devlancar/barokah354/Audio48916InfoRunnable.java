package com.briritor.devlancar.barokah354;

// Shows the track information dialog without extended details.
final class Audio48916InfoRunnable implements Runnable {

    final Audio48916 audio;
    final AudioItem item;

    Audio48916InfoRunnable(Audio48916 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public void run() {
        // save this track info to display
        // in track information dialog
        audio.removeDialog(3);
        Audio48916.clearTrackInfo(audio);

        // This runs before the fields below are set, so it sees the values left by clearTrackInfo.
        Audio48916.refreshInfoViews(audio);

        // Only title and URL come from the item; every other field is an empty string.
        audio.itemTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoComment = "";
        audio.itemUrl = item.getUrl();
        Audio48916.prepareDialogData(audio);

        // The dismiss and click listeners set dialogShown back to false.
        audio.dialogShown = true;
        audio.showDialog(2);
    }

}
