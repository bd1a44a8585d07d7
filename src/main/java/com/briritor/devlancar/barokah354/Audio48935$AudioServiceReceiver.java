/*
 * Reacts to player broadcasts by updating the owning Audio48935's seek bar, time labels,
 * play/pause buttons, title and list, but only while the service plays the activity's own
 * playlist. The activity creates and registers it in onStart for the five actions tested here, and
 * unregisters it in onStop.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio48935$AudioServiceReceiver extends BroadcastReceiver {
 final Audio48935 activity;

 public Audio48935$AudioServiceReceiver(Audio48935 activity){
  super();
  this.activity=activity;
  }

  /**
   * Every action is ignored unless isPlayingPlaylist holds, so broadcasts about another playlist
   * leave this screen untouched.
   */
  public void onReceive(Context context, Intent intent){
   String action = intent.getAction();
   boolean playingPlaylist = activity.isPlayingPlaylist();
   if(playingPlaylist){
    SeekBar seekBar;
    if("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)){

     String statusString = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
     intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
     // The STATE extra must be the exact name of a PlayerState constant; a missing or unknown
     // value makes valueOf throw.
     switch(PlayerState.valueOf(statusString)){
      case Playing:
       activity.updateSeekBar();
       activity.updatePlayPauseButtons(true);
       // Stopping the progress timer and making the current time visible undoes what the Paused
       // branch starts.
       if(activity.progressTimer != null && activity.timeCurrentView != null){
      activity.progressTimer.stop();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
       }
       break;
      case Preparing:
       if(activity.audioService != null){
        activity.setTrackTitle(activity.audioService.getTrackTitle());
       }
       // Passing true shows the pause button, since isPlayingPlaylist already holds here; the seek
       // bar and current time are then reset for the new track.
       activity.updatePlayPauseButtons(true);
       if(activity.progressTimer != null && activity.timeCurrentView != null){
      activity.progressTimer.stop();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
       }
       if(activity.seekBar != null){
       activity.seekBar.setProgress(0);
       }
       activity.setTimeCurrent("0:00");
       break;
      case Paused:
       activity.updatePlayPauseButtons(false);
       if (activity.progressTimer != null) {
      activity.progressTimer.start();
       }
       break;
      case Stopped:
       // The seek bar field is nulled in onStop, so it may need a fresh lookup here.
       if(activity.seekBar == null){
        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
       }
       seekBar = activity.seekBar;
       if(seekBar != null){
        seekBar.setProgress(0);
       }
       activity.setTimeCurrent("0:00");
       activity.updatePlayPauseButtons(false);

       if(activity.progressTimer != null && activity.timeCurrentView != null){
      activity.progressTimer.stop();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
       }
       // The title is left alone when it already shows the no-track text.
       if (activity.statusText != null &&
        !activity.statusText.equals(activity.getString(R.string.no_track))) {
          // Empty the status bar as we are stopping.
          activity.setTrackTitle("");
        }
       break;
     default:
      break;
     }
     // The list is redrawn after any state change so its rows can reflect the new player state.
     BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
     if (adapter != null) {
      adapter.notifyDataSetChanged();
     }
    }

    else if("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)){
     // Position updates are dropped while no seek bar is cached; the extra serves both as the
     // progress value and, formatted, as the current time.
     seekBar = activity.seekBar;
     if(seekBar != null){
      int pos = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
      seekBar.setProgress(pos);
      activity.setTimeCurrent(TimeFormat.format(pos));
     }
    } else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
     String trackName = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
     // An empty text shows the no-track string; while the service is stopped, any other text is
     // blanked unless the title already shows the no-track string.
     if (trackName == null || trackName.length() == 0) {
           trackName = activity.getString(R.string.no_track);
         } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
             activity.statusText != null &&
             !activity.statusText.equals(activity.getString(R.string.no_track))) {
           trackName = "";
         }
       activity.setTrackTitle(trackName);
    } else if("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)){

    } else if("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)){
     // A missing error message leaves the title as it is.
     String err = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
     if(err != null){
      activity.setTrackTitle(err);
     }
    }
   }
  }
}
