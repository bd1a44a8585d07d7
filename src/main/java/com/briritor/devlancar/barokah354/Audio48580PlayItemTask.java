/*
 * Runs on the screen's behalf: it drops dialog 3, copies the given metadata through
 * applyTrackMetadata, scrolls to the top and opens dialog 2; pendingItem and the loader field are
 * left untouched.
 */
package com.briritor.devlancar.barokah354;

/**
 * Shows the dialog with the loaded metadata.
 */
final class Audio48580PlayItemTask
        implements Runnable
{
    final Audio48580 audio;
    final AudioItem item;
    final TrackMetadata2 source;

    Audio48580PlayItemTask(Audio48580 audio, AudioItem item, TrackMetadata2 source)
    {
        this.audio = audio;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.applyTrackMetadata(item, source);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
