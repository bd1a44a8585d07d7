/*
 * Turns the audio service's broadcasts into updates of the Audio48955 screen. State changes switch
 * the play and pause buttons, the time blink, the seek bar and the title. Position changes move
 * the seek bar, and now-playing text and errors set the title. Every branch runs only when
 * isServicePlayingPlaylist says the service holds this screen's playlist, so broadcasts about
 * another playlist leave this screen alone. Audio48955.onStart registers the receiver and onStop
 * unregisters it, and it reads and writes the activity's package-visible fields directly.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio48955$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio48955 activity;
    
    public Audio48955$AudioServiceReceiver(final Audio48955 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.activity.isServicePlayingPlaylist()) {
            if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
                intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name outside PlayerState and
                // NullPointerException when the STATE extra is absent, so senders must always put
                // a valid enum name in it.
                switch (PlayerState.valueOf(stateName)) {
                    case Stopped: {
                        Audio48955.resetSeekBar(this.activity);
                        Audio48955.setPlayButtonsState(this.activity, false);
                        Audio48955.stopTimeBlink(this.activity);
                        // A stop blanks the title unless it already shows the no-track string, so
                        // that placeholder survives the stop.
                        if (null != this.activity.statusText && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // Refreshing the controls re-reads the duration, position and seek
                        // listener from the service before the buttons switch to show pause.
                        final Audio48955 activity = this.activity;
                        Audio48955.isDebugPlayback();
                        this.activity.updatePlaybackControls();
                        Audio48955.setPlayButtonsState(this.activity, true);
                        Audio48955.stopTimeBlink(this.activity);
                        break;
                    }
                    case Paused: {
                        // Paused shows the play button and starts blinking the current time;
                        // Playing and Preparing stop the blink again.
                        Audio48955.setPlayButtonsState(this.activity, false);
                        Audio48955.startTimeBlink(this.activity);
                        break;
                    }
                    // Preparing takes the new title from the service, shows pause, and resets the
                    // bar and the time to zero until position broadcasts arrive.
                    case Preparing: {
                        if (null != this.activity.audioService) {
                            this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
                        }
                        Audio48955.setPlayButtonsState(this.activity, true);
                        Audio48955.stopTimeBlink(this.activity);
                        if (null != this.activity.seekBar) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change makes the list rebuild its rows from the playlist; the cast
                // expects a BaseAdapter subclass such as the PlaylistAdapter set by
                // updateListAdapter.
                final BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (null != listAdapter) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)) {
                if (null != this.activity.seekBar) {
                    // The position uses the same units as the bar's maximum, which
                    // updatePlaybackControls sets from the service duration, and TimeFormat turns
                    // it into the shown text.
                    final int position = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormat.format(position));
                }
                else {
                    final Audio48955 activity2 = this.activity;
                    Audio48955.isDebugPosition();
                }
            }
            else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Broadcast text replaces the title, with two overrides applied first.
                final Audio48955 activity3 = this.activity;
                Audio48955.isDebugText();
                String nowPlaying = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string. Non-empty text is
                // blanked while the service is stopped and the title is not already the
                // placeholder, which matches the Stopped branch.
                if (null == nowPlaying || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                else if (null != this.activity.audioService && this.activity.audioService.getState() == PlayerState.Stopped && null != this.activity.statusText && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                this.activity.setTrackTitle(nowPlaying);
            }
            else if (!"com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)
                    && "com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch, because TRACK_CHANGED is excluded first; a null
                // message leaves the title unchanged.
                final String errorMessage = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
                if (null != errorMessage) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
