/*
 * Updates the activity's playback controls from the playback service's broadcasts of state,
 * position, now-playing text and errors. Every broadcast is dropped unless the service holds the
 * activity's playlist, so playback of another playlist never touches this screen. A state change
 * toggles the play and pause buttons, the blink timer and the seek bar, then redraws the list
 * rows.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio48932$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio48932 activity;

  public Audio48932$AudioServiceReceiver(Audio48932 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if (!this.activity.isServicePlayingPlaylist()) {
      return;
    }
    if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
      String stateString = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
      intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
      // The STATE extra must be the exact name of a PlayerState constant; valueOf throws for null
      // or for an unknown name.
      PlayerState state = PlayerState.valueOf(stateString);
      switch (state) {
      case Playing:
        this.activity.updateSeekBar();

        this.activity.updatePlayPauseButtons(true);
        // progressUpdater is the blink timer (CursorBlinkTaskB): while playing it is stopped and
        // the seek bar is driven by updateSeekBar; while paused it blinks the time.
        this.activity.stopProgressTimer();
        break;
      case Paused:
        this.activity.updatePlayPauseButtons(false);
        this.activity.startProgressTimer();
        break;
      case Stopped:
        this.activity.resetSeekBar();
        this.activity.updatePlayPauseButtons(false);
        this.activity.stopProgressTimer();

        // Stopping blanks the title, except when the title already shows the no_track text.
        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
          this.activity.setTrackTitle("");
        }
        break;
      case Preparing:
        // Preparing shows the new track's title and the pause button, and resets the bar and the
        // time to zero before any position broadcast arrives.
        if (this.activity.audioService != null) {
          this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
        }
        this.activity.updatePlayPauseButtons(true);
        this.activity.stopProgressTimer();
        if (this.activity.seekBar != null) {
          this.activity.seekBar.setProgress(0);
        }
        this.activity.setCurrentTime("0:00");
        break;
      default:
        break;
      }
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action))
    {
      if (this.activity.seekBar != null) {
        // The position in milliseconds moves the bar and is formatted for the time label. Nothing
        // happens until the seek bar has been looked up.
        int seekPosition = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
        this.activity.seekBar.setProgress(seekPosition);

        String currentFormatted = TimeFormat.format(seekPosition);
        this.activity.setCurrentTime(currentFormatted);
      }
    }
    else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      String status = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
      // An empty text falls back to the no_track string. A non-empty text becomes an empty title
      // while the service is stopped and the title is not already no_track, which matches the
      // Stopped case above.
      if ((status == null) || (status.length() == 0)) {
        status = this.activity.getString(R.string.no_track);
      }
      else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && 
        (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
        status = "";
      }

      this.activity.setTrackTitle(status);
    }
    else if ("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)) {
      // Track changes are followed by state broadcasts; nothing to do here.
    }
    else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
      // A null message leaves the current title unchanged.
      String errorMessage = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
      if (errorMessage != null)
        this.activity.setTrackTitle(errorMessage);
    }
  }
}
