/*
 * Turns broadcasts from the audio service into updates on the owning Audio48886 screen: the seek
 * bar, the current time, the play/pause buttons, the track title and the list rows. Broadcasts are
 * acted on only while the activity's playlist is the one the service is playing, so a service busy
 * with another playlist leaves this screen alone. Each action string is matched in turn in
 * onReceive, and all work goes through the activity's package-visible fields and methods.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver class that receives and handles broadcasts coming from the
 * AudioService.  The main responsibilities are updating the SeekBar, the
 * play/pause buttons and the track title.
 *
 */
public class Audio48886$AudioServiceReceiver extends BroadcastReceiver {

    /** The parent activity */
    final Audio48886 activity;

    /**
     * Constructor
     *
     * @param activ a Audio48886 object
     */
    public Audio48886$AudioServiceReceiver(Audio48886 activ) {
        // The activity reference is final; onStart creates a new receiver each time it registers
        // one.
        super();
        activity = activ;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        // This gate covers every action: isPlayingPlaylist is true only with a bound service that
        // holds the same playlist as the activity.
        if (activity.isPlayingPlaylist()) {
            if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(intentAction)) {
                String state = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
                intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant; valueOf throws for a null or
                // unknown name.
                switch (PlayerState.valueOf(state)) {
                    // A new track is starting, so the title is refreshed from the service, the
                    // pause button is shown and the position is zeroed.
                    case Preparing:
                        // Try to make sure there's a track title indicator
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }
                        // Passing true shows pause and hides play, provided isPlayingPlaylist
                        // still holds.
                        activity.updatePlayPauseButtons(true);
                        activity.showProgressTime();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");

                        break;

                    // updateSeekBar reads the position and duration from the service and schedules
                    // the next progress tick while playing.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.showProgressTime();
                        break;

                    // While paused, the current time blinks until showProgressTime stops the
                    // timer.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.blinkProgressTime();
                        break;

                    case Stopped:
                        // Reset the seek bar
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.showProgressTime();

                        // Reset the track title indicator
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(
                                R.string.no_track))) {
                            // The title is cleared unless it already shows the no-track text, so
                            // that placeholder survives a stop.
                            activity.setTrackTitle("");
                        }
                        break;
                }

                // Update list items
                BaseAdapter listAdapter =
                        (BaseAdapter)activity.getListAdapter();
                // Every state change redraws the list rows from the playlist.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            } else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".
                    equals(intentAction)) {
                // Position updates are dropped while seekBar is null.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
                    // SEEK_POSITION is read in the same unit as the seek bar maximum, which
                    // updateSeekBar sets from getDuration; a missing extra gives 0.
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormat.format(position));
                }

            } else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".
                    equals(intentAction)) {
                String text = intent.getStringExtra(
                        "com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() ==
                        PlayerState.Stopped && activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(
                        R.string.no_track))) {
                    // A stopped service blanks the title unless the title already shows the
                    // no-track text, matching the Stopped case above.
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".
                    equals(intentAction)) {
            } else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(intentAction)) {
                String text = intent.getStringExtra(
                        "com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
                // Error text replaces the title only when the broadcast carries a message.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
