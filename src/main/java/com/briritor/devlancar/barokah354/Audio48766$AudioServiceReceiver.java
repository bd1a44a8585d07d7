/*
 * Turns playback broadcasts into updates of the owning activity: state changes reset or refresh
 * the seek bar, play/pause buttons, time blink and list rows; position changes move the seek bar
 * and time label; now-playing text and error messages replace the title. Every broadcast is
 * dropped unless the activity's playlist is the one the service holds.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio48766$AudioServiceReceiver extends BroadcastReceiver {

   final Audio48766 activity;

   public Audio48766$AudioServiceReceiver(Audio48766 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio48766 of = activity;

      final String action = intent.getAction();

      // Broadcasts about another playlist's playback must not touch this screen, so
      // isPlayingPlaylist gates every action below.
      if (of.isPlayingPlaylist()) {
         if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
            intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);

            // Enum.valueOf throws for a missing or unknown STATE name, so senders must always put
            // a valid PlayerState name in the extra.
            switch (PlayerState.valueOf(stateStr)) {
               case Preparing:
                  if (of.mAudioService != null) {
                     of.setTrackTitle(of.mAudioService.getTrackTitle());
                  }
                  // Preparing shows the pause button and a steady 0:00 until the first position
                  // broadcast arrives.
                  of.updatePlayPauseButtons(true);
                  of.stopTimeBlink();
                  // reset seek bar
                  if (of.mSeekBar != null) {
                     of.mSeekBar.setProgress(0);
                  }
                  of.setCurrentTime("0:00");
                  break;

               case Stopped:
                  of.resetSeekBar();
                  of.updatePlayPauseButtons(false);
                  of.stopTimeBlink();
                  // Blanks the title unless it already shows the no-track text, which is left in
                  // place.
                  if (of.mStatusText != null
                        && !of.mStatusText.equals(of.getString(R.string.no_track))) {
                     of.setTrackTitle("");
                  }
                  break;

               case Playing:
                  of.updateSeekBar();
                  of.updatePlayPauseButtons(true);
                  of.stopTimeBlink();
                  break;

               case Paused:
                  of.updatePlayPauseButtons(false);
                  of.startTimeBlink();
                  break;

               default:
                  break;
            }
            // List rows are redrawn after every state broadcast, whatever the state was.
            BaseAdapter adapter = (BaseAdapter) of.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)) {
            if (of.mSeekBar != null) {
               // The position shares the seek bar's unit, whose max updateSeekBar takes from the
               // service duration.
               int p = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
               of.mSeekBar.setProgress(p);
               of.setCurrentTime(TimeFormat.format(p));
            }
         } else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra(
                  "com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
            // A missing or empty text falls back to the no-track string.
            if (text == null || text.length() == 0) {
               text = of.getString(R.string.no_track);
            } else if (of.mAudioService != null
                  && of.mAudioService.getState() == PlayerState.Stopped
                  && of.mStatusText != null
                  && !of.mStatusText.equals(of.getString(R.string.no_track))) {
               // playback is stopped, so don't show late now playing text
               text = "";
            }
            of.setTrackTitle(text);
         } else if (!"com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)
               && "com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
            if (message != null) {
               of.setTrackTitle(message);
            }
         }
      }
   }

}
