/*
 * Updates the owning activity's music controls from the audio service's broadcasts. The activity
 * creates it in onStart with itself, registers it for the state, position, now-playing, track and
 * error actions, and unregisters it in onStop. In between, the receiver reads and writes the
 * activity's package-private fields directly. A broadcast is acted on only while the activity's
 * playlist is the one the service holds, and its action picks one of the branches below; a
 * track-changed broadcast matches none of them.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Audio48747$AudioServiceReceiver extends BroadcastReceiver {
    final Audio48747 activity;

    public Audio48747$AudioServiceReceiver(Audio48747 audio48747) {
        activity = audio48747;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isCurrentPlaylistPlaying is false while the service is unbound or holds another
        // playlist, so those broadcasts leave this screen untouched.
        if (activity.isCurrentPlaylistPlaying())
            if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
                intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                // The state extra carries a PlayerState constant name; a missing or unknown name
                // yields null and the broadcast is dropped before the adapter refresh.
                PlayerState playerState = parseState(state);
                if (playerState == null)
                    return;
                switch (playerState) {
                    // Preparing shows the pause button, zeroes the seek bar and elapsed time, and
                    // refreshes the title from the service when it is bound.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        activity.updatePlayPauseButtons(true);
                        // The timer started in the Paused case is stopped and the elapsed time
                        // made visible again; Stopped and Playing do the same.
                        if (activity.progressUpdater != null && activity.currentTimeView != null) {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater != null && activity.currentTimeView != null) {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it holds something other than the
                        // no-track text; a null title is left alone.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;

                    case Playing:
                        Audio48747 audio48747 = activity;
                        // updateSeekBar rereads duration and position from the service and, while
                        // it plays, schedules the next position update.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null && activity.currentTimeView != null) {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater != null)
                            activity.progressUpdater.start();
                        break;

                    default:
                        break;
                }
                // After any recognised state the list adapter is notified, so its rows are
                // redrawn.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra reads as 0; the value is in the seek bar's units,
                    // whose max updateSeekBar takes from the service duration.
                    int position = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    Audio48747 audio48747 = activity;
                }
            } else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio48747 audio48747 = activity;
                String nowPlaying = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
                // Non-empty text is replaced by an empty title when the service is stopped and the
                // title is not the no-track text; null or empty text shows the no-track string
                // instead.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlaying = "";
                } else {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)
                    && "com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
                String errMessage = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
                if (errMessage != null)
                    activity.setTrackTitle(errMessage);
            }
    }

    /**
     * Returns null for null or unknown names instead of letting valueOf throw.
     */
    private static PlayerState parseState(String state) {
        if (state == null)
            return null;
        try {
            return PlayerState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
