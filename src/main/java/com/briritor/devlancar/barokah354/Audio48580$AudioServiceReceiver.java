/*
 * Copies AudioService playback broadcasts onto the Audio48580 screen by calling the activity's
 * title, time, seek bar and play/pause setters. Every broadcast is dropped unless the activity's
 * local playlist is the one the player holds, so state from another playlist never reaches this
 * screen. STATE_CHANGED switches on the player state and then redraws the list. POSITION_CHANGED
 * moves the seek bar, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * This broadcast receiver will receive intents from the audio service to
 * react to playback state changes the user can see.
 *
 */
public class Audio48580$AudioServiceReceiver extends BroadcastReceiver
  {
    /**
     * Owning activity, fixed at construction; every branch below reads and writes its
     * package-private fields directly.
     */
    final Audio48580 activity;
    
    public Audio48580$AudioServiceReceiver(Audio48580 activity) {
      this.activity = activity;
    }
    
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // This check runs before the action is looked at, so it applies to every action, including
      // ERROR.
      if (!this.activity.isPlayingPlaylist()) { return; }
      
      if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action))
      {
        String playerState = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
        intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws if the STATE extra is missing or names no PlayerState constant, so a
        // broadcast must always carry a valid state name.
        switch (PlayerState.valueOf(playerState))
        {
        // A new track is starting: the title is taken from the service, the pause button is shown,
        // any blinking from a paused state stops, and time and progress go back to zero.
        case Preparing: 
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
          }
          this.activity.updatePlayPauseButtons(true);
          if ((this.activity.seekController != null) && (this.activity.currentTimeView != null))
          {
            this.activity.seekController.stop();
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          break;
        case Stopped: 
          // onStop nulls seekBar, so it is looked up again here before it is reset.
          if (this.activity.seekBar == null) {
            this.activity.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
          }
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          this.activity.updatePlayPauseButtons(false);
          if ((this.activity.seekController != null) && (this.activity.currentTimeView != null))
          {
            this.activity.seekController.stop();
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          // The title is blanked unless it already shows the no_track text, which keeps that
          // placeholder in place after a stop.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing: 
          // updateSeekBar reads duration and position from the service and reschedules the
          // once-a-second position updater while playing.
          this.activity.updateSeekBar();
          this.activity.updatePlayPauseButtons(true);
          if ((this.activity.seekController != null) && (this.activity.currentTimeView != null))
          {
            this.activity.seekController.stop();
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          break;
        // Only the blink timer is started, so the time and progress stay at the paused position.
        case Paused: 
          this.activity.updatePlayPauseButtons(false);
          if (this.activity.seekController != null) {
            this.activity.seekController.start();
          }
          break;
        default: 
          break;
        }
        // The row for the current track shows player state, so the list is redrawn after every
        // state change, including states that reach default.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          // The seek bar and the time label get the same raw position, so the bar's max must be in
          // the units TimeFormat.format expects, which updateSeekBar ensures by using the service
          // duration.
          int position = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(TimeFormat.format(position));
        }
      }
      else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        // An empty or missing text falls back to the no_track string.
        String title = this.activity.getString(R.string.no_track);
        String trackTitle = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
        if ((trackTitle != null) && (trackTitle.length() != 0)) {
          title = trackTitle;
          // While stopped, a new text is replaced by an empty title unless the title already shows
          // no_track, matching the Stopped branch above.
          if ((this.activity.audioService != null) && 
            (this.activity.audioService.getState() == PlayerState.Stopped)) {
            if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
              title = "";
            }
          }
        }
        this.activity.setTrackTitle(title);
      }
      else if ((!"com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)) && ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)))
      {
        String errorMsg = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
        if (errorMsg != null) {
          this.activity.setTrackTitle(errorMsg);
        }
      }
    }
  }
