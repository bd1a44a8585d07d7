package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class Audio48576SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    Audio48576SeekListener(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Only user drags act, and only while the service is bound, so progress set from code is
     * ignored. The time label then follows the drag, but a seek happens only when the service is
     * playing this playlist.
     */
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {}

   	public final void onStopTrackingTouch(SeekBar seekbar) {}

    final Audio48576 activity;
    
}
