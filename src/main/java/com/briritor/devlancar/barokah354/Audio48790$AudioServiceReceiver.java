/*
 * Turns broadcasts from the audio service into updates of the activity's seek bar, time labels,
 * play and pause buttons and track title. A delivery is dropped unless the activity's playlist is
 * the one the service holds, and the action string picks the branch. State broadcasts name a
 * PlayerState and also redraw the list rows; position, text and error broadcasts carry their value
 * in an extra.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio48790$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Fixed at construction; the receiver reads and writes the activity's package-visible fields
     * directly (it reassigns seekBar below), so those fields cannot become private without
     * breaking this class.
     */
    final Audio48790 activity;

    public Audio48790$AudioServiceReceiver(Audio48790 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlaylistPlaying is true whenever the service holds this activity's playlist, whatever
        // its playback state, so broadcasts about another playlist are ignored here.
        if (this.activity.isPlaylistPlaying())
        {
            if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
                intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so either case makes
                // onReceive throw.
                PlayerState state = PlayerState.valueOf(stateString);

                switch (state)
                {
                    case Playing:
                        // updateSeekBar reloads duration and position and, while the service
                        // reports playing, schedules the one-second progress updater.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        // Stops the timer that the Paused case starts and makes the time label
                        // visible again, so it does not stay in whatever state the timer left it;
                        // Preparing and Stopped repeat this step.
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Preparing:
                        if (this.activity.audioService != null)
                        {
                            // Shows the service's current track title while the track prepares;
                            // skipped when the service reference is null.
                            this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null)
                        {
                            // A track that is only preparing has not played yet, so position and
                            // time go back to the start.
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;

                    case Paused:
                        // Only the play button shows, and the progress timer runs until a later
                        // Playing, Preparing or Stopped state stops it.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTimer != null)
                        {
                            this.activity.progressTimer.start();
                        }
                        break;

                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here; if the layout has
                        // no seek bar it stays null and only the time label is reset.
                        if (this.activity.seekBar == null)
                        {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null)
                        {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");

                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // A title other than the no-track text is blanked when playback stops,
                        // while the no-track text itself is kept; e.g. "Song A" becomes "", but
                        // the no_track string stays on screen.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        {
                            this.activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Every state broadcast, including states without a case, redraws the list rows so
                // they reflect the service's new state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action))
            {
                // Without a seek bar the time label is left unchanged too, since both updates sit
                // inside this check.
                if (this.activity.seekBar != null)
                {
                    // The position defaults to 0 when the extra is missing, and TimeFormat.format
                    // renders the same value for the current-time label.
                    int seekPosition = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
            }
            else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String statusText = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
                // An absent or empty text is replaced by the no-track string.
                if (statusText == null || statusText.length() == 0)
                {
                    statusText = this.activity.getString(R.string.no_track);
                }
                else
                {
                    // While the service is stopped, incoming text blanks the title unless the
                    // title currently shows the no-track string; e.g. current "Song A" plus new
                    // "Song B" gives "", but current no-track text plus "Song B" shows "Song B".
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped)
                    {
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        {
                            statusText = "";
                        }
                    }
                }
                this.activity.setTrackTitle(statusText);
            }
            else if ("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action))
            {
                // nothing to do
            }
            else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action))
            {
                String statusText = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
                // A missing error message leaves the title as it was.
                if (statusText != null)
                {
                    this.activity.setTrackTitle(statusText);
                }
            }
        }
    }
}
