package com.briritor.devlancar.barokah354;

// Shows the track information dialog
final class Audio48917PlayTask implements Runnable {

    final Audio48916 audio;
    final AudioItem item;
    final TrackMetadata2 result;

    Audio48917PlayTask(Audio48916 audio, AudioItem item, TrackMetadata2 result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    public void run() {
        audio.removeDialog(3);
        // Fields are filled before the dialog is shown.
        audio.setTrackInfo(item, result);

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

}
