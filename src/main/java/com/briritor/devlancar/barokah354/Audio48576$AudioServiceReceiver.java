/*
 * Turns the player service's broadcasts into updates on the Audio48576 screen: play state, seek
 * position, now-playing text and error messages. A broadcast is acted on only when the screen's
 * playlist is the one the service holds, as isPlayingPlaylist judges it, so the screen never shows
 * another list's playback. The receiver writes straight into the activity's package-visible fields
 * (seekBar, loadingIndicator, currentTimeView, statusText) and calls its helpers. onStart
 * registers it and onStop unregisters it.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio48576$AudioServiceReceiver extends BroadcastReceiver {
	final Audio48576 activity;

	public Audio48576$AudioServiceReceiver(final Audio48576 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Every action below is skipped while the service plays some other list or no service is
		// held.
		if (activity.isPlayingPlaylist()) {
			if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
				final String name = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
				intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
				
				// PlayerState.valueOf throws NullPointerException when the STATE extra is missing
				// and IllegalArgumentException when it names no constant, so a sender must always
				// include a valid state name.
				switch (PlayerState.valueOf(name)) {
				case Stopped:
					// onStop nulls seekBar, so a Stopped broadcast can arrive before updateSeekBar
					// has looked the bar up again; it is fetched here so it can be reset to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					
					// Both references must exist before the blink timer is stopped and the elapsed
					// time is made visible again; Playing and Preparing do the same.
					if ((activity.loadingIndicator != null) && (activity.currentTimeView != null)) {
						activity.loadingIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked only when it is not already the no_track text, so a
					// no-track message survives a stop.
					if ((activity.statusText != null) && 
						(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					
					if ((activity.loadingIndicator != null) && (activity.currentTimeView != null)) {
						activity.loadingIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
					
				// Preparing shows the new track's title from the service, shows the pause button
				// before audio starts, and resets position to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					
					activity.updatePlayPauseButtons(true);

					if ((activity.loadingIndicator != null) && (activity.currentTimeView != null)) {
						activity.loadingIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTime("0:00");
					break;
					
				// Paused starts the blink timer; Stopped, Playing and Preparing stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					if (activity.loadingIndicator != null) {
						activity.loadingIndicator.start();
					}
					break;

				default:
					break;
				}
				
				// Rows are redrawn after each state change so the adapter can show the current
				// track's new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra becomes the bar's progress directly, so it must use the same
				// units as the duration that updateSeekBar sets as the bar's maximum.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormat.format(position));
				}
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
				
				// An empty or missing text becomes no_track. A real text is still blanked while
				// the service is Stopped and the shown title is not no_track, which keeps a
				// stopped player's title empty as in the Stopped case.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == 
					PlayerState.Stopped) && ((activity.statusText != null) && 
					(!activity.statusText.equals(activity.getString(R.string.no_track))))) {
					nowPlayingText = "";
				}
				
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
					
				// Without an ERROR_MESSAGE extra the current title is left as it is.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
