/*
 * Relays audio service broadcasts to the activity's playback controls, but only while
 * isPlayingPlaylist() says the service is playing the activity's own playlist; otherwise every
 * broadcast is dropped. Position updates move the seek bar and the current-time text. State
 * changes switch the buttons, timer and title and then redraw the list. Now-playing and error
 * broadcasts rewrite the title. The activity creates and registers the receiver in onStart and
 * unregisters it in onStop.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio50387$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Held for the receiver's whole lifetime; every branch reads and writes this activity's fields
     * and methods directly.
     */
    final Audio50387 activity;

    public Audio50387$AudioServiceReceiver(Audio50387 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Actions with no branch below fall through and are ignored, such as TRACK_CHANGED, which
        // onStart also registers for.
        if (activity.isPlayingPlaylist()) {
            if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is null after onStop until updatePlaybackUi looks it up again, so
                // position updates are skipped in that window.
                if (activity.seekBar != null) {
                    // The same position value sets the bar's progress and the formatted current
                    // time; a missing extra moves the bar to 0.
                    int position = intent.getIntExtra(
                            "com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
                String type = intent.getStringExtra(
                        "com.briritor.devlancar.barokah354.extra.STATE");
                intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                // The null check must come before valueOf, which throws NullPointerException for a
                // null name; an unknown name throws IllegalArgumentException and is dropped the
                // same way.
                if (type == null) {
                    return;
                }
                PlayerState state;
                try {
                    state = PlayerState.valueOf(type);
                } catch (IllegalArgumentException e) {
                    return;
                }

                switch (state) {
                    // A new track is starting: show its title and the pause button, stop the
                    // timer, and zero the bar and time for the new track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                    activity.audioService.getTrackTitle());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressTimer();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // updatePlaybackUi reloads the duration, position and seek listener from the
                    // service.
                    case Playing:
                        activity.updatePlaybackUi();
                        // Update the play/pause buttons
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressTimer();
                        break;
                    // The title is cleared only when it does not already read no_track, so a
                    // no_track message survives a stop.
                    case Stopped:
                        activity.resetTimerViews();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTimer();
                        // If the title view shows other text than "no track", clear it.
                        if ((activity.statusText != null) &&
                                !activity.statusText.equals(activity.getString(
                                        R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Paused shows the play button and starts the progress timer; the next
                    // Preparing, Playing or Stopped state stops the timer again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startProgressTimer();
                        break;
                    default:
                        break;
                }

                // Redrawn after every recognised state so the rows can reflect the new player
                // state; the cast assumes the list adapter extends BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".
                    equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
                // Example: null or "" becomes the no_track string; "Song B" while the service is
                // Stopped and the title shows "Song A" becomes "", blanking the title; in any
                // other case the text is shown as sent.
                if ((nowPlayingText == null) ||
                        (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) &&
                        activity.audioService.
                        getState() == PlayerState.Stopped &&
                        (activity.statusText != null) &&
                        !activity.statusText.equals(activity.getString(
                        R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra(
                        "com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
