/*
 * Keeps the audio list screen in step with playback broadcasts from the audio service. It reads
 * and writes the activity's package-visible fields directly (seekBar, progressUpdater,
 * timeCurrentView, statusText, audioService) and calls its helpers, so it is built with a live
 * Audio48748, which registers it in onStart and unregisters it in onStop. A broadcast is acted on
 * only while the service is on the activity's playlist, so a service playing another playlist
 * leaves this screen unchanged.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio48748$AudioServiceReceiver extends BroadcastReceiver {
   final Audio48748 activity;

   public Audio48748$AudioServiceReceiver(Audio48748 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // isServiceOnPlaylist is false when no service is bound or the activity has no playlist yet,
      // so broadcasts that arrive before binding are dropped.
      if(this.activity.isServiceOnPlaylist()) {
         if("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
            intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold a PlayerState constant name; Enum.valueOf throws on a null
            // or unknown name.
            switch(PlayerState.valueOf(state)) {
            // Preparing resets the controls for a new track: title from the service, pause shown,
            // seek bar at 0 and time "0:00".
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitleText(this.activity.audioService.getTrackTitle());
               }

               this.activity.updatePlayPauseButtons(true);
               if(this.activity.progressUpdater != null && this.activity.timeCurrentView != null) {
                  this.activity.progressUpdater.stop();
                  this.activity.timeCurrentView.setVisibility(View.VISIBLE);
               }

               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setCurrentTimeText("0:00");
               break;
            case Playing:
               this.activity.updateSeekBar();
               this.activity.updatePlayPauseButtons(true);
               if(this.activity.progressUpdater != null && this.activity.timeCurrentView != null) {
                  this.activity.progressUpdater.stop();
                  this.activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               break;
            // Only the paused state starts the progressUpdater; the other handled states stop it
            // and make the current time view visible again.
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               if(this.activity.progressUpdater != null) {
                  this.activity.progressUpdater.start();
               }
               break;
            case Stopped:
               // onStop nulls seekBar, so it is looked up again before the reset.
               if(this.activity.seekBar == null) {
                  this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
               }

               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setCurrentTimeText("0:00");
               this.activity.updatePlayPauseButtons(false);
               if(this.activity.progressUpdater != null && this.activity.timeCurrentView != null) {
                  this.activity.progressUpdater.stop();
                  this.activity.timeCurrentView.setVisibility(View.VISIBLE);
               }

               // The title is blanked unless it already shows the no_track text, so that
               // placeholder survives a stop.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitleText("");
               }
               break;
            default:
               break;
            }

            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if(listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         } else if("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // The position uses the same unit as the seek bar's max, which updateSeekBar takes
               // from the service duration; TimeFormat turns it into the shown text, "0:00" for
               // the reset case.
               int position = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTimeText(TimeFormat.format(position));
            }
         } else if("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
            // A missing or empty text becomes no_track; a non-empty text is replaced by "" while
            // the service is stopped and the title does not already show no_track.
            if(nowPlaying != null && nowPlaying.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            } else {
               nowPlaying = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitleText(nowPlaying);
         } else if(!"com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)) {
            if("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
               String errorMessage = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
               if(errorMessage != null) {
                  this.activity.setTrackTitleText(errorMessage);
                  return;
               }
            }
         }
      }

   }
}
