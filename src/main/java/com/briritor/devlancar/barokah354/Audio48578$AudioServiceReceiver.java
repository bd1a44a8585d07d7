/*
 * Turns broadcasts from the audio service into UI updates on the host activity, and ignores every
 * broadcast while the service is not holding the activity's playlist. STATE_CHANGED carries a
 * PlayerState name and drives the play/pause buttons, seek bar, time text, progress timer and
 * title. POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * replace the title. The receiver reads and writes the activity's package-visible fields directly,
 * so it relies on being registered from the activity, which onStart does, so that delivery happens
 * on the main thread.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio48578$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Host activity whose views, timer and service reference every branch reads and updates.
	 */
	final Audio48578 activity;
	
	public Audio48578$AudioServiceReceiver(Audio48578 hostActivity)
	{
		super();
		activity = hostActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// The activity's isServicePlayingHere is true only when the service holds this activity's
		// playlist, so broadcasts about another playlist change nothing here.
		if (activity.isServicePlayingHere())
		{
			if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action))
			{
				String s = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
				intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant.
				PlayerState playerState = PlayerState.valueOf(s);

				switch (playerState)
				{
					case Playing:
						{
							// updateControls also re-reads position and duration and, while the
							// service is playing, schedules the position updater one second later.
							activity.updateControls();
							activity.updatePlayPauseButtons(true);
							
							if (activity.progressTimer != null)
							{
								if (activity.currentTimeView != null)
								{
									activity.progressTimer.stop();
									activity.currentTimeView.setVisibility(View.VISIBLE);
								}
							}
						}
						break;

					case Stopped:
						{
							// onStop clears seekBar, so it is looked up again before being reset
							// to zero.
							if (activity.seekBar == null)
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

							if (activity.seekBar != null)
							{
								activity.seekBar.setProgress(0);
							}
							
							activity.setCurrentTime("0:00");
							activity.updatePlayPauseButtons(false);

							if (activity.progressTimer != null)
							{
								if (activity.currentTimeView != null)
								{
									activity.progressTimer.stop();
									activity.currentTimeView.setVisibility(View.VISIBLE);
								}
							}

							// The title is blanked only when it does not already show the no_track
							// text, which keeps that placeholder visible after a stop.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								activity.setTrackTitle("");
							}
						}
						break;

					case Preparing:
						{
							// Preparing counts as playing for the buttons, so the pause button
							// shows while the track loads, and the position resets to 0:00.
							if (activity.audioService != null)
							{
								activity.setTrackTitle(activity.audioService.getTrackTitle());
							}

							activity.updatePlayPauseButtons(true);

							if (activity.progressTimer != null)
							{
								if (activity.currentTimeView != null)
								{
									activity.progressTimer.stop();
									activity.currentTimeView.setVisibility(View.VISIBLE);
								}
							}

							if (activity.seekBar != null)
								activity.seekBar.setProgress(0);

							activity.setCurrentTime("0:00");
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);

						// Unlike the other states, Paused starts the progress timer instead of
						// stopping it.
						if (activity.progressTimer != null)
							activity.progressTimer.start();
						break;
				}

				// The list is refreshed after every state change so its rows can reflect the new
				// state.
				BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();

				if (baseAdapter != null)
					baseAdapter.notifyDataSetChanged();
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					int seekPosition;

					// A missing extra gives 0; the same value sets the seek bar and, through
					// TimeFormat.format, the current-time text.
					seekPosition = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormat.format(seekPosition));
				}
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String title;

				title = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");

				// Empty or missing text shows no_track. Non-empty text is blanked when the service
				// reports Stopped and the title is not already no_track.
				if (title == null || title.length() == 0)
				{
					title = activity.getString(R.string.no_track);
				}
				else
				{
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
					{
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							title = "";
					}
				}

				activity.setTrackTitle(title);
			}
			else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action))
			{
				String message;

				message = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the current title as it is.
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}
}
