/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; unlike the
 * success paths, it leaves pendingItem and infoTask as they are.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class Audio48578TrackInfoErrorTask
        implements Runnable
{
    final Audio48578 audio;

    Audio48578TrackInfoErrorTask(Audio48578 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
