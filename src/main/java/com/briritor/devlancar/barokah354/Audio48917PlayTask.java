package com.briritor.devlancar.barokah354;

// Shows the track information dialog, then loads the track
final class Audio48917PlayTask implements Runnable {

    final Audio48917 audio;
    final AudioItem item;
    final TrackMetadata2 result;

    Audio48917PlayTask(Audio48917 audio, AudioItem item, TrackMetadata2 result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    public void run() {
        audio.removeDialog(3);
        // Fields are filled before prepareDialogData, and the dialog is shown before the track
        // starts loading by key.
        Audio48917.applyTrackInfo(audio, item, result);

        Audio48917.prepareDialogData(audio);
        audio.dialogShown = true;
        audio.showDialog(2);

        Audio48917.loadTrack(audio, item.getKey());
    }

}
