/*
 * Turns the audio service's broadcasts into updates of the player activity's controls: title text,
 * play and pause buttons, seek bar, elapsed time and list rows. The activity creates one in
 * onStart, registers it for state, position, now-playing-text, track and error actions, and
 * unregisters it in onStop. Every broadcast is dropped unless isPlaylistActive reports that the
 * service holds the activity's own playlist, so events for another playlist never touch this
 * screen. The receiver reads and writes the activity's package-visible fields directly, such as
 * seekBar, loadingIndicator, currentTimeView and statusText.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio48773$AudioServiceReceiver extends
		BroadcastReceiver {

	final Audio48773 activity;

	public Audio48773$AudioServiceReceiver(Audio48773 player) {
		super();
		activity = player;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlaylistActive()) {
			if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {

				// Playback state has changed
				String stateName = intent
						.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.briritor.devlancar.barokah354.extra.PLAYER_TYPE",
						0);

				boolean hasTimer;
				// The STATE extra must be the exact name of a PlayerState constant; valueOf throws
				// for any other string, including a missing extra.
				switch (PlayerState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null) {
						String name = activity.audioService
								.getTrackTitle();
						activity.setTrackTitle(name);
					}
					activity.updatePlayPauseButtons(true);
					// The blinking indicator is stopped and the time label shown only when both
					// exist; a Paused broadcast starts the indicator again.
					hasTimer = activity.loadingIndicator != null
							&& activity.currentTimeView != null;
					if (hasTimer) {
						activity.loadingIndicator.stop();
						activity.currentTimeView
								.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00"); // don't wait for the
														// first tick
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					hasTimer = activity.loadingIndicator != null
							&& activity.currentTimeView != null;
					if (hasTimer) {
						activity.loadingIndicator.stop();
						activity.currentTimeView
								.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.loadingIndicator != null) {
						activity.loadingIndicator.start();
					}
					break;
				case Stopped:
					// onStop clears seekBar, so it is looked up again here before being reset to
					// the start.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");

					activity.updatePlayPauseButtons(false);
					hasTimer = activity.loadingIndicator != null
							&& activity.currentTimeView != null;
					if (hasTimer) {
						activity.loadingIndicator.stop();
						activity.currentTimeView
								.setVisibility(View.VISIBLE);
					}
					// A stopped player blanks the title unless it already shows the no-track text,
					// so the last track's name doesn't linger.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// Update the adapter, if any.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				// Rows are redrawn after every state broadcast, including states the switch
				// ignores.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// music timer was adjusted
				boolean visible = activity.seekBar != null;
				// Position updates are dropped while the seek bar is unset. The SEEK_POSITION
				// value, 0 when absent, sets both the seek bar progress and, formatted by
				// TimeFormat, the elapsed-time text.
				if (visible) {
					int position = intent
							.getIntExtra(
									"com.briritor.devlancar.barokah354.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(position);
					String positionString = TimeFormat
							.format(position);
					activity.setCurrentTime(positionString);
				}
			} else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string. Otherwise, if the service is
				// stopped and the current title isn't already the no-track text, the title is
				// blanked instead of showing the new text.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity
							.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService
								.getState() == PlayerState.Stopped) {
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
				// Only ERROR broadcasts reach this branch; TRACK_CHANGED and other actions are
				// ignored. A null message leaves the title unchanged.
				String s = intent
						.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
				if (s != null) {
					activity.setTrackTitle(s);
				}
			}
		}
	}

}
