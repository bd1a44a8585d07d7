/*
 * Turns the audio service's broadcasts into updates on the activity's screen. Every action is
 * ignored unless activity.isPlaylistActive() is true, meaning the service is playing the
 * activity's own playlist. STATE_CHANGED sets the play and pause buttons, the position timer, the
 * seek bar and the title for the new PlayerState, then redraws the list rows. POSITION_CHANGED
 * moves the seek bar and the elapsed time, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the
 * track title.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio48789$AudioServiceReceiver extends BroadcastReceiver {
	final Audio48789 activity;
	
	public Audio48789$AudioServiceReceiver(Audio48789 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String extra;
		String action = intent.getAction();
		Audio48789 activity = this.activity;
		// Broadcasts for another playlist are dropped, so the screen only mirrors playback of the
		// list it shows.
		if (activity.isPlaylistActive()) {
			if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
				intent.getIntExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws NullPointerException if the STATE extra is missing
				// and IllegalArgumentException if it names no constant, so the sender must always
				// include a valid state name.
				switch (PlayerState.valueOf(stateName)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						activity.updatePlayPauseButtons(true);
						activity.refreshPositionTimer();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.refreshPositionTimer();
	                	// The title is blanked only when it isn't already the no-track text, so
	                	// that placeholder survives a stop.
	                	if (activity.statusText != null &&
	                			!activity.statusText.equals(activity.getString(R.string.no_track))) {
	                		activity.setTrackTitle("");
	    	    		}
						break;
					case Playing:
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						activity.refreshPositionTimer();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.pausePositionTimer();
						break;
					default:
						break;
				}
				// The adapter is notified after every state change so the rows are redrawn against
				// the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormat.format(position));
				}
			} else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    	extra = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
		    	// Empty or missing text shows the no-track string. For example, text "Song" that
		    	// arrives while the service is Stopped and the title isn't the no-track string
		    	// becomes "", which matches what the Stopped branch above does.
		    	if (extra == null || extra.length() == 0) {
		    		extra = activity.getString(R.string.no_track);
		    	} else {
			    	if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
				    	if (activity.statusText != null &&
				    			!activity.statusText.equals(activity.getString(R.string.no_track))) {
				    		extra = "";
			    		}
			    	}
		    	}
		    	activity.setTrackTitle(extra);
			} else if ("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(action)) {
	        } else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
	        	String message = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
	        	if (message != null) {
	        		activity.setTrackTitle(message);
				}
	        }
		}
	}
}
