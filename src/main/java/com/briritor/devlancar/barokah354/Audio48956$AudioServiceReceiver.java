/*
 * Turns the audio service's broadcasts into updates on the Audio48956 it was built with, which
 * registers it in onStart and unregisters it in onStop. Nothing is handled unless
 * isServicePlaying() holds, so broadcasts about a playlist other than the activity's are dropped.
 * A STATE_CHANGED broadcast drives the play and pause buttons, the seek bar, the current-time text
 * and the blinking ticker, then redraws the list. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and
 * ERROR each update one part of the player area.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio48956$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction. Every branch reads and writes this activity's package-private fields
     * directly, such as seekBar, timeCurrentView and progressTicker.
     */
    final Audio48956 activity;

    public Audio48956$AudioServiceReceiver(Audio48956 a) {
        super();
        activity = a;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // isServicePlaying() is true when the service holds the activity's playlist, whether or
        // not sound is playing, so broadcasts from a paused or stopped service are still shown.
        if(activity.isServicePlaying()){
            if("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)){
                String stateText = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
                intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                // PlayerState is an enum, so a state text naming no constant makes valueOf throw
                // IllegalArgumentException, and a missing extra makes it throw
                // NullPointerException.
                switch (PlayerState.valueOf(stateText)) {
                    case Preparing: {
                        if(activity.audioService != null){
                            // The title is taken from the service as soon as a track starts
                            // preparing.
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }

                        activity.updatePlayPauseButtons(true);

                        // The blink stops only once the time view has been looked up.
                        if(activity.progressTicker != null && activity.timeCurrentView != null){
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if(activity.seekBar != null){
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                    }
                    break;
                    case Stopped:
                        // onStop clears seekBar, so this branch looks it up again rather than
                        // skipping the reset as the other branches would.
                        if(activity.seekBar == null){
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if(activity.seekBar != null){
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");

                        activity.updatePlayPauseButtons(false);

                        if(activity.progressTicker != null && activity.timeCurrentView != null){
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it shows something other than the
                        // no_track text, so that message stays visible after a stop.
                        if(activity.statusText != null
                           && !activity.statusText.equals(activity.getString(R.string.no_track))){
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if(activity.progressTicker != null && activity.timeCurrentView != null){
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        // While paused the ticker runs and blinks the current time. The Preparing,
                        // Playing and Stopped branches stop it and leave the time view visible.
                        if(activity.progressTicker != null){
                            activity.progressTicker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Redrawn after every state change so each row can reflect the new player state.
                // The adapter is cast to BaseAdapter.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            } else
            if("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)){
                // Position updates are dropped until the seek bar has been found, which
                // updateSeekBar and the Stopped branch do. The position uses the same units as the
                // seek bar's maximum, which updateSeekBar sets from the service's duration.
                if(activity.seekBar != null){
                    int seekPos =
                            intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setTimeCurrent(TimeFormat.format(seekPos));
                }
            } else
            if("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
                String trackText =
                        intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");

                // Null or empty text falls back to the no_track string.
                if(trackText == null || trackText.length() == 0){
                    trackText = activity.getString(R.string.no_track);
                } else {
                    // With the service stopped, any title other than no_track is blanked, matching
                    // what the Stopped branch does with the title.
                    if(activity.audioService != null
                       && activity.audioService.getState() == PlayerState.Stopped){
                        if(activity.statusText != null &&
                           !activity.statusText.equals(activity.getString(R.string.no_track))){
                            trackText = "";
                        }
                    }
                }

                activity.setTrackTitle(trackText);
            } else
            if("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)){
            } else
            if("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)){
                String trackText =
                        intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
                // An error without a message leaves the title as it was.
                if(trackText != null){
                    activity.setTrackTitle(trackText);
                }
            }
        }
    }
}
