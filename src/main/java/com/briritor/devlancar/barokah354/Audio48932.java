/*
 * Shows one fixed playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives an AudioService that it binds in onStart and unbinds in onStop. The
 * playlist is either built straight from resource arrays or, when it can be expanded, obtained
 * from Audio48932_PlaylistManager through LOAD, EXPAND and SAVE intents. The manager's answers
 * return as broadcasts, which PlaylistManagerReceiver feeds through syncServicePlaylist and
 * updateListAdapter. Playback updates arrive through AudioServiceReceiver and updateSeekBar, and
 * most controls only talk to the service when isServicePlayingPlaylist confirms that it holds this
 * playlist. Shuffle and repeat modes are persisted in shared preferences and read back whenever a
 * playlist is built or reloaded.
 */
package com.briritor.devlancar.barokah354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio48932 extends SherlockListActivity implements View.OnClickListener {
	static boolean initialized = true;
	private static HomeAsUpChecker gridHelper = new HomeAsUpChecker();
	/**
	 * Stays -1 until onCreate resolves it through ActionBarHelper.getThemeId. The same id themes
	 * the action bar and picks the app title used as the fallback share text.
	 */
	int themeId = -1;
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * The single connection object for the playback service. onStop unbinds exactly this instance,
	 * so every bindService call in this class passes it.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnectionB(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
	private Audio48932$AudioServiceReceiver audioServiceReceiver;
	private Audio48932$SetRingtoneReceiver ringtoneReceiver;
	private Audio48932$PlaylistManagerReceiver playlistManagerReceiver;
	private Parcelable listState;
	/**
	 * Started by startProgressTimer and stopped by stopProgressTimer, which the receivers call on
	 * state changes and after a playlist load.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new CursorBlinkTaskB(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar, only while the service reports
	 * that it is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTaskB(this);
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	private BrowseCacheSyncTask loadTask;
	private View trackInfoView;
	/**
	 * Survives recreation through the instance bundle. When it is true at creation, the playlist
	 * is loaded with a max age of 0, and onPrepareDialog only fills the info dialog while it is
	 * set.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewTrackHtml, and saved and restored under the LastBad7Html bundle key.
	 */
	volatile String lastTrackInfoHtml;
	/**
	 * The item whose track info is being fetched. It is set before showDialog(3), saved under
	 * GettingTrackInfo, and cleared by showTrackInfo, onDestroy or a failed asset open.
	 */
	AudioItem pendingItem;
	/**
	 * A one-shot flag consumed by updateListAdapter to auto-play track 0; onCreate resets it to
	 * false.
	 */
	boolean needsPlaylistReload;
	private Toast toast = null;
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing. The
	 * receiver compares it with R.string.no_track to decide whether to blank the title.
	 */
	String statusText;
	/**
	 * Added to list positions to turn them into playlist indexes, both in the context menu and in
	 * onListItemClick.
	 */
	private int listOffset;
	private boolean needRefreshAction;
	/**
	 * Means a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu replays the request.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	private boolean playlistExpandable;
	PlaylistExpandTask pendingLoader;
	boolean serviceBound2;
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so that onStart does not bind a second time before
	 * serviceBound changes. onStop unbinds if either flag is set and then clears both.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean pendingRestore = false;
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	private boolean retainedConfig;

	/**
	 * Builds share text for one item: the title, then the non-empty ones among album, artist and
	 * year in parentheses, then the URI for a remote item. For title "Intro" with only artist
	 * "Band" the text is "Intro (Band)". With an empty title the URI alone is used, or an empty
	 * string if the URI is empty too. The result is wrapped in R.string.listening_to.
	 */
	private String describeItem(AudioItem audioItem) {
		String desc = "";
		if (audioItem != null) {
			desc = audioItem.getTitle();
			if ((desc != null) && (desc.length() > 0)) {
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				String album = audioItem.getAlbum();
				if ((album != null) && (album.length() > 0)) {
					hasAlbum = true;
				}
				String artist = audioItem.getArtist();
				if ((artist != null) && (artist.length() > 0)) {
					hasArtist = true;
				}
				String year = audioItem.getYear();
				if ((year != null) && (year.length() > 0)) {
					hasYear = true;
				}

				if ((hasAlbum) || (hasArtist) || (hasYear)) {
					desc += " (";
					if (hasAlbum) {
						desc += album;
						if (hasArtist) {
							desc += ", " + artist;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasArtist) {
						desc += artist;
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasYear) {
						desc += year;
					}
					desc += ")";
				}

				// A remote item's URI is appended after a space, so the shared text names the
				// stream location.
				if (audioItem.isRemote()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += audioItem.getUri();
				}
			} else {
				desc = audioItem.getUri();
				if ((desc == null) || (desc.length() <= 0)) {
					desc = "";
				} else {
					desc = audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, desc);
	}
/**
 * Runs its checks in order: external storage mounted, a playlist, an item at that index, a
 * non-live item and, for TYPE_RINGTONE (1), a phone radio. The first failing check shows a toast
 * and stops. Only when every check passes is SetRingtoneService started with the item, the
 * playlist folder and the type; its outcome arrives later as a broadcast to SetRingtoneReceiver.
 */
private void setAsSound(int itemIndex, int ringtoneType)
  {
    AudioItem audioItem = null;
    String storageStatus = Environment.getExternalStorageState();
    // "mounted" is Environment.MEDIA_MOUNTED; any other storage state goes to the final else
    // branch.
    if ("mounted".equals(storageStatus))
      if (this.playlist != null)
      {
        if (this.playlist.isValidIndex(itemIndex)) {
          audioItem = this.playlist.getItem(itemIndex);
        }
        if (audioItem != null)
        {
          if (audioItem.getType().isLive())
          {
            // getSoundTypeName throws for any type other than 1, 2 or 4, so callers must pass one
            // of the RingtoneManager type constants.
            String message = getString(R.string.unable_to_set_live_stream, new Object[] { getSoundTypeName(ringtoneType) });
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          }
          else if ((!isTelephonyAvailable()) && (ringtoneType == 1))
          {
            int messageId = R.string.unable_to_set_ringtone_on_wifi;
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
        else
        {
          int messageId = R.string.error_could_not_get_selected_item;
          Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        int messageId = R.string.error_no_playlist;
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
      }
    else
    {
      String message = getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(ringtoneType) });
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

	/**
	 * Asks the playlist manager service to load the saved JSON file, passing maxAgeInMillis as the
	 * age limit. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
	 * the latter makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.action.LOAD", null, this, Audio48932_PlaylistManager.class);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48932_playlist.json");
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
	 * one adapter instance. Nothing happens when lv is null.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			PlaylistAdapter adapter;
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio48932);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// Restores the scroll position that saveListPosition stored under listIndex and
			// listTop in the activity's own preferences; with nothing stored the list goes to the
			// top.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int firstVisibleIndex = prefs.getInt("listIndex", 0);
				int firstVisiblePos = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleIndex, firstVisiblePos);
			}

			// Auto-plays track 0 once after a reload, but only when the service is stopped, or
			// paused on a different playlist. Clearing the flag stops a later adapter update from
			// starting playback again.
			if ((this.needsPlaylistReload) && (this.playlist != null) && (this.audioService != null)) {
				boolean playlistMatches = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!playlistMatches))) {
					playTrack(0);
				}
				this.needsPlaylistReload = false;
			}
		}
	}

	/**
	 * Fills the fields that onPrepareDialog shows. With real stream metadata, the song title is
	 * appended after a blank line, and a block is built from online or offline status (non-zero
	 * stream status means online), listener counts and bitrate. TrackMetadata2.empty() is compared
	 * by identity and yields only the title. Artist, album and year are set to empty here, so
	 * their dialog rows are hidden.
	 */
	void setTrackInfo(AudioItem audioItem, TrackMetadata2 trackMetadata) {
		if ((trackMetadata != null) && (trackMetadata != TrackMetadata2.empty())) {
			String newline = System.getProperty("line.separator");
			if (trackMetadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = audioItem.getTitle() + newline + newline + trackMetadata.getSongTitle();
			} else {
				this.trackInfoTitle = audioItem.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(trackMetadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackMetadata.getCurrentListeners()), Integer.valueOf(trackMetadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(trackMetadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(trackMetadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(trackMetadata.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = audioItem.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Called when a metadata task finishes. It clears the task and the pending item first, so a
	 * later onSaveInstanceState no longer records an unfinished fetch, and then posts
	 * ResolvedPlayTask to the UI thread.
	 */
	void showTrackInfo(AudioItem audioItem, TrackMetadata2 trackMetadata) {
		this.trackInfoTask = null;
		this.pendingItem = null;
		if (this.uiHandler != null) {
			this.uiHandler.post(new ResolvedPlayTask(this, audioItem, trackMetadata));
		}
	}

	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}

		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist. It persists the
	 * mode under PLAYLIST_MODE, the key getShuffleMode reads, and shows message as a toast when it
	 * is non-empty.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist aPlaylist = null;
		if (this.audioService != null) {
			aPlaylist = this.audioService.getPlaylist();
		}
		if (aPlaylist != null) {
			aPlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				boolean samePlaylist = false;
				if (this.playlist != null) {
					// The service copy is reshuffled only when its order differs from the local
					// one, so a shared or identically ordered playlist is not shuffled again after
					// the local shuffle above.
					samePlaylist = aPlaylist.hasSameOrder(this.playlist);
				} else {
					samePlaylist = false;
				}
				if (!samePlaylist) {
					aPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		// commit writes synchronously, so a getShuffleMode call right afterwards already sees the
		// new mode.
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", shuffleMode.name());
				ed.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
			showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (repeatMode) {
				case OFF:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Reads both modes from preferences, so the indicators show the persisted values even before a
	 * playlist exists.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Pushes the mode to the service and to the playlist, updates the icon, and persists the mode
	 * under REPEAT_MODE, the key getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}

	/**
	 * Shows exactly one of play and pause. Pause is shown only when audioIsPlaying is true and the
	 * service holds this playlist, so while another playlist is playing this screen shows play.
	 * Both buttons are looked up lazily and then kept.
	 */
	void updatePlayPauseButtons(boolean audioIsPlaying) {
		boolean playing = (audioIsPlaying) && (isServicePlayingPlaylist());
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			if (playing) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			if (playing) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a cache service, a non-empty uri and an existing file at the service's cache
	 * path. The checks short-circuit, so getCachedFilePath is never called with a null or empty
	 * uri.
	 */
	boolean isCached(String uri) {
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * A null argument counts as not new. Anything that differs from lastTrackInfoHtml, including
	 * any string when that field is null, counts as new.
	 */
	boolean isNewTrackHtml(String html) {
		boolean newTrack = false;
		if (html != null) {
			if (!html.equals(this.lastTrackInfoHtml)) {
				newTrack = true;
			}
		}
		return newTrack;
	}

	// Moves the current track of a freshly loaded playlist to what the service is playing, then hands it to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds the current playlist object itself, its index is
				// left as is and only the player state is copied.
				if (!servicePlaylist.equals(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// If the service's index is -1, or no longer points at the item being played,
					// that item is looked up in the new playlist, first as an item and then by
					// URI. Example: the service's index is 2 but its playing item sits at index 5
					// of the new list, so the new list's current index becomes 5.
					int position = servicePlaylist.getCurrentIndex();
					if ((position == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(position), this.audioService.getCurrentItem()))) {
						AudioItem serviceTrack = this.audioService.getCurrentItem();
						if (serviceTrack != null) {
							position = newPlaylist.indexOf(serviceTrack);
							if (position == -1) {
								position = newPlaylist.indexOfUri(serviceTrack.getUri());
							}
						} else {
							position = -1;
						}
					}
					// A position that is still -1 or out of range leaves the new playlist's own
					// current index untouched.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// The service's player state is copied into the new playlist whenever the service
				// had a playlist.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// The service ends up holding newPlaylist, followed by commitPlaylist. The only
			// exception is the early return above, which leaves an unrelated service playlist in
			// place.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.commitPlaylist();
		}
	}

	/**
	 * Reuses one Toast and replaces its text, so repeated mode changes update a single message.
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Marks trackIndex as current, hands the playlist to the service with auto-play off, and
	 * starts the service's play action for that index. The item is read through the list adapter,
	 * so an adapter must already be set.
	 */
	void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if ((audioItem != null) && (this.audioService != null)) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.commitPlaylist();
			this.audioService.setAutoPlay(false);

			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Dropped so that the next setTrackTitle looks the view up again. updateSeekBar only
			// calls setTrackTitle while this is null, so the title is refreshed from the service.
			this.trackTitleView = null;
			// Without a bound service, the same play intent is used to bind it; with one, the seek
			// bar is refreshed at once.
			if (!this.serviceBound) {
				this.bindRequested = true;
				bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, the
	 * constants onContextItemSelected passes; any other value throws.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String title;
		switch (ringtoneType) {
			case 1:
				title = getString(R.string.ringtone);
				break;
			case 2:
				title = getString(R.string.notification_sound);
				break;
			case 4:
				title = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return title;
	}

	/**
	 * The view is looked up once and cached; before the controls exist the text is dropped.
	 */
	private void setTotalTime(String timeDescription) {
		if (this.totalTimeView == null) {
			this.totalTimeView = ((TextView) findViewById(R.id.time_total));
		}
		if (this.totalTimeView != null)
			this.totalTimeView.setText(timeDescription);
	}

	final void setCurrentTime(String timeDescription) {
		if (this.currentTimeView == null) {
			this.currentTimeView = ((TextView) findViewById(R.id.time_current));
		}
		if (this.currentTimeView != null)
			this.currentTimeView.setText(timeDescription);
	}

	/**
	 * Registers a new empty playlist with the manager and sends EXPAND with the resource array ids
	 * for files, titles, descriptions and track types, asking the manager to save afterwards. The
	 * spinner shown here is hidden by the PLAYLIST_EXPANDED broadcast or by an ERROR_EXPANDING
	 * status. If the builder returns null, a toast is shown and the list is refreshed with the
	 * current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio48932_PlaylistManager.class);

		// Uses the same id, source, modes and owner as the non-expandable build in onCreate.
		Playlist aPlaylist = new PlaylistBuilder(this).setId("Audio48932/playlist_396730_341420_48932").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (aPlaylist != null) {
			Audio48932_PlaylistManager.setCurrentPlaylist(aPlaylist);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48932_track_files);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48932_track_titles);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio48932_track_descriptions);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48932_track_types);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48932_playlist.json");
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Stores the text in statusText even when the view is missing, so onSaveInstanceState still
	 * saves it.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));
		}
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}

	/**
	 * Reads the persisted mode, defaulting to OFF when none is stored; valueOf throws for an
	 * unknown stored name. Because valueOf never returns null, the playlist, service and OFF
	 * fallbacks below run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (this.playlist != null) {
				shuffleMode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				shuffleMode = this.audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top for updateListAdapter to
	 * restore, plus the playlist's player state and current index. A list without child views
	 * saves an offset of 0.
	 */
	private void saveListPosition() {
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int firstVisiblePos = v == null ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", firstVisibleIndex);
				ed.putInt("listTop", firstVisiblePos);
				if (this.playlist != null) {
					ed.putString("playerState", this.playlist.getPlayerState().name());
					ed.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * The gate that the receivers and most controls use. It is false without a service or a
	 * playlist; otherwise it is whatever isSamePlaylist reports for the service's playlist.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean yes = false;
		if ((this.audioService != null) && (this.playlist != null)) {
			yes = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		}
		return yes;
	}

	/**
	 * Does nothing until setCurrentTime has looked up currentTimeView. When it stops the timer, it
	 * makes the time visible again so that the time is not left hidden.
	 */
	void stopProgressTimer() {
		if ((this.progressUpdater != null) && (this.currentTimeView != null)) {
			this.progressUpdater.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. Without a TelephonyManager, the method
	 * reports telephony as available.
	 */
	private boolean isTelephonyAvailable() {
		boolean available = true;
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			int phoneType = mgr.getPhoneType();
			available = phoneType != 0;
		}
		return available;
	}

	/**
	 * Chooses the share text in this order: the service's track title (unless it is the no_track
	 * text) plus the URI of a remote item; else describeItem of the playlist's current item; else
	 * the app title from ActionBarHelper. The result is a plain-text SEND intent.
	 */
	private Intent createShareIntent() {
		String desc = "";
		if ((this.audioService != null) && (this.audioService.hasTrack())) {
			String trackTitle = this.audioService.getTrackTitle();
			if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
				desc = getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = this.audioService.getCurrentItem();
			if ((audioItem != null) && (audioItem.isRemote())) {
				if (desc.length() > 0) {
					desc = desc + " ";
				}
				desc = desc + audioItem.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
			desc = describeItem(this.playlist.getCurrentItem());
		}
		if (desc.length() == 0) {
			desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", desc);
		return intent;
	}

	/**
	 * If the refresh menu item exists, the spinner is shown now; otherwise refreshInProgress is
	 * set, so onCreateOptionsMenu shows the spinner once the menu is built.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		} else {
			this.refreshInProgress = true;
		}
	}

	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Clears both the spinner and any deferred request, so a spinner requested before the menu
	 * existed is not replayed later.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.refreshInProgress = false;
	}

	/**
	 * Looks the seek bar up on every call, because onStop drops the reference. With a service
	 * holding this playlist, it enables the bar, copies the duration, position and total time,
	 * attaches a SeekBarListener and refreshes the play and pause buttons; otherwise the bar is
	 * disabled.
	 */
	final void updateSeekBar() {
		this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
		if (this.seekBar != null)
			if ((this.audioService != null) && (isServicePlayingPlaylist())) {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());

					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getTrackTitle());
					}

					// A value of -1 from getPosition or getDuration means unknown and is shown as
					// 0:00.
					int currentMilliSecs = this.audioService.getPosition();
					if (currentMilliSecs != -1) {
						this.seekBar.setProgress(currentMilliSecs);
						String currentFormatted = TimeFormat.format(currentMilliSecs);
						setCurrentTime(currentFormatted);
					} else {
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalMilliSecs = this.audioService.getDuration();
					if (totalMilliSecs != -1) {
						String totalFormatted = TimeFormat.format(totalMilliSecs);
						setTotalTime(totalFormatted);
					} else {
						setTotalTime("0:00");
					}

					if (this.audioService.isPlaying()) {
						// seekUpdater is only scheduled while the service is playing, so a paused
						// bar stays still until a later broadcast or call moves it.
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				boolean playing = this.audioService.isPlaying();

				updatePlayPauseButtons(playing);
			} else {
				this.seekBar.setEnabled(false);
			}
	}

	/**
	 * The manager reads the playlist from its static current slot, so the playlist is placed there
	 * before the SAVE intent goes out.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.action.SAVE", null, this, Audio48932_PlaylistManager.class);

		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48932_playlist.json");
		Audio48932_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	void startProgressTimer() {
		if (this.progressUpdater != null) {
			this.progressUpdater.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		switch (v.getId()) {
			case R.id.play:
				if (this.audioService != null) {
					// Play hands this playlist to the service before starting, so pressing play
					// switches the service to it. The index is the playlist's current one, or 0
					// without a playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.commitPlaylist();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (this.audioService != null) {
					Intent intent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(intent2);
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
					Intent intent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent3);
				}
				break;
			case R.id.prev:
				// Previous and next go to the service only when it holds this playlist; otherwise
				// only the local cursor moves and the list is redrawn.
				if (isServicePlayingPlaylist()) {
					Intent intent4 = new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass());
					startService(intent4);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isServicePlayingPlaylist()) {
					Intent intent5 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(intent5);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			// Toggles between SEQUENTIAL and SHUFFLE based on the persisted mode.
			case R.id.indicator_shuffle_box:
				PlaylistMode shuffleMode = getShuffleMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL)
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			// Each tap moves from OFF to ONE_TRACK, from ONE_TRACK to ALL_TRACKS, and from
			// ALL_TRACKS back to OFF, with a toast naming the new mode.
			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
		}
	}

	/**
	 * Item ids are list positions, because onCreateContextMenu adds each item with info.position,
	 * and group ids select the action. listOffset turns the position into a playlist index; for
	 * example, position 3 with offset 0 is track 3. An id of -1 or an unknown group is passed to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean handled = false;
		int itemIndex = aItem.getItemId();
		if (itemIndex != -1) {
			handled = true;
			itemIndex += this.listOffset;
			int groupId = aItem.getGroupId();
			Intent intent = null;
			AudioItem audioItem;
			switch (groupId) {
				case 1:
					if (this.ringtoneEnabled)
						setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (this.notificationEnabled)
						setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (this.alarmEnabled) {
						setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Builds the same plain-text SEND intent as createShareIntent, but for the chosen
				// item, using the app title when describeItem returns an empty string.
				case 4:
					if (this.shareEnabled) {
						if (this.playlist != null) {
							audioItem = this.playlist.getItem(itemIndex);
							if (audioItem != null) {
								String desc = describeItem(audioItem);
								if (desc.length() == 0) {
									desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
								}

								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", desc);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Stores the item for onPrepareDialog(3), which starts the metadata fetch behind
				// the progress dialog.
				case 6:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(itemIndex);
						if (audioItem != null) {
							audioItem.getType().isLive();
							this.pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 both download a cacheable, non-live item and differ only in the
				// last download flag and the AUTOPLAY extra, which is true for 11. Without a bound
				// cache service, a DOWNLOAD intent is sent instead.
				case 11:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(itemIndex);
						if ((audioItem != null) && (audioItem.isCacheable())) {
							if (!audioItem.getType().isLive()) {
								if (this.audioCacheService != null) {
									this.audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

									intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(itemIndex);
						if ((audioItem != null) && (audioItem.isCacheable())) {
							if (!audioItem.getType().isLive()) {
								if (this.audioCacheService != null) {
									this.audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

									intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					if ((this.playlist != null) && (this.audioCacheService != null)) {
						audioItem = this.playlist.getItem(itemIndex);
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(itemIndex);
					break;
				case 15:
					playTrack(itemIndex);
					break;
				case 16:
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track; other rows are ignored.
					if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(itemIndex))) {
						this.audioService.commitPlaylist();
						this.audioService.setAutoPlay(false);

						Intent intent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						startService(intent2);
					}

					break;
				case 17:
					if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(itemIndex))) {
						this.audioService.commitPlaylist();
						this.audioService.setAutoPlay(false);

						Intent intent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						startService(intent3);
					}

					break;
				// For the current track of the service's playlist, this seeks to 0 and clears
				// cached progress. For any other row it only clears cached progress, which needs
				// the cache service. The list is redrawn only when something changed.
				case 18:
					boolean notifyAdapter = false;
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean nuking = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
						if ((nuking) && (this.playlist.isCurrentIndex(itemIndex))) {
							this.audioService.commitPlaylist();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);

							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getTrackUri(itemIndex), 0);
							}
							notifyAdapter = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getTrackUri(itemIndex), 0);
							notifyAdapter = true;
						}

						if (notifyAdapter) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

						}

					}

					break;
				// Deletes the cached file through the bound cache service, or through a DELETE
				// intent when the service is not bound.
				case 19:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(itemIndex);
						if (audioItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(aItem);
			}
		} else {
			handled = super.onContextItemSelected(aItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.audio_list);
		// The music controls are inflated from a stub. setInflatedId(-1), which is View.NO_ID,
		// leaves the inflated root with the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) v.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A color string that cannot be parsed is ignored, and the default text
						// color stays.
						int timeColor = ColorParser.parseColor("#ed0010");
						titleView.setTextColor(timeColor);
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			boolean useLogo = gridHelper.shouldUseHomeAsUp(this, "button_grid");
			ActionBarHelper.setDisplayOptions(bar, false, useLogo);
			ActionBarHelper.applyTheme(this, bar, this.themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		this.backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio48932_background_image);
		}

		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			int alpha = 127;
			// Multiplying alpha by 16777216 (2 to the 24th) puts 127 in the top byte of the ARGB
			// int, giving about half opacity, and 3355443 fills the three color bytes.
			int color = 16777216 * alpha + 3355443;
			v.setBackgroundColor(color);
		}
		boolean restoringState = false;
		// Restores the fields that onSaveInstanceState wrote; a restored pendingItem marks a
		// track-info fetch that was in progress.
		if (icicle != null) {
			this.showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			this.lastTrackInfoHtml = icicle.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + this.lastTrackInfoHtml;
			this.pendingItem = ((AudioItem) icicle.getParcelable("GettingTrackInfo"));
			if (this.pendingItem != null) {
				restoringState = true;
			}
			this.trackInfoTitle = icicle.getString("TrackInfoTitle");
			this.trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			this.trackInfoArtist = icicle.getString("TrackInfoArtist");
			this.trackInfoYear = icicle.getString("TrackInfoYear");
			this.trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = icicle.getString("TrackInfoDescription");
			this.trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			this.statusText = icicle.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		this.needsPlaylistReload = false;
		// When the manager is neither loading nor expanding, an expandable playlist is loaded from
		// its file with a max age of 86400000 ms (24 × 60 × 60 × 1000, one day), or 0 if track
		// info was shown or being fetched. A non-expandable playlist is built straight from the
		// resource arrays. While the manager is busy, its result arrives by broadcast, and only
		// the refresh state is set up here.
		if (!Audio48932_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48932_track_types, R.array.Audio48932_track_files);

			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long maxAge = 86400000L;
				if ((this.showingTrackInfo) || (restoringState)) {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				this.playlist = new PlaylistBuilder(this).setId("Audio48932/playlist_396730_341420_48932").setTracks(this, R.array.Audio48932_track_files, R.array.Audio48932_track_titles, R.array.Audio48932_track_descriptions, R.array.Audio48932_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

				updateListAdapter(lv);
			}
		} else {
			if (icicle == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48932_track_types, R.array.Audio48932_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio48932_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys control music volume while
		// this activity is in front.
		setVolumeControlStream(3);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
	}

	/**
	 * Each item's id is the list position, and its group is the action that onContextItemSelected
	 * switches on. Nothing is added when the index is not valid in the playlist, and the ringtone
	 * entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position + this.listOffset;
		if ((this.playlist != null) && (this.playlist.isValidIndex(itemIndex))) {
			AudioItem audioItem = this.playlist.getItem(itemIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if ((this.ringtoneEnabled) && (isTelephonyAvailable())) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 0 is the about dialog and 2 the track-info dialog, whose inflated view is kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate
	 * progress dialog with a BrowseCancelTaskListener for cancellation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case 1:
			default:
				dialog = super.onCreateDialog(id);
				break;
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, new BrowseClickListener(this)).setOnCancelListener(new BrowseCancelListener(this)).create();

				break;
			case 3:
				ProgressDialog dlg = new ProgressDialog(this);
				dialog = dlg;

				dlg.setMessage(getString(R.string.getting_track_info));
				dlg.setIndeterminate(true);

				dlg.setOnCancelListener(new BrowseCancelTaskListener(this));
		}

		return dialog;
	}

	/**
	 * The share provider gets its intent only when the menu is built, so the shared text describes
	 * the track at that moment. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner that showRefreshProgress deferred is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sp = (ShareActionProvider) item.getActionProvider();
				if (sp != null) {
					sp.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					sp.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running metadata task with interruption, and drops the service reference and the
	 * background image drawables. Unbinding and receiver removal already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService aService = this.audioService;

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingItem = null;

		this.audioService = null;

		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are skipped; any other index goes to playTrack, which reads the item
		// through the adapter.
		int itemIndex = position + this.listOffset;
		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent intent1 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent1);
				}
				handled = true;

				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so updateListAdapter can restore
				// it when the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;

				break;
			case R.id.share:
				intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			// The shuffle items leave handled false, so after the mode change the item is still
			// offered to ActionBarHelper and to the superclass.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);

				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);

				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists; without one nothing
				// changes and the item falls through.
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (this.playlist != null) {
					AudioService aService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;

				break;
			default:
				break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the list position on every pause for updateListAdapter. retainedConfig is reset here
	 * and set again by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListPosition();
		this.retainedConfig = false;
	}

	/**
	 * For dialog 2, each of artist, album, year, stream status and description shows its heading,
	 * divider and text only when the value is non-empty; otherwise all three are hidden. For
	 * dialog 3, a metadata task is started for pendingItem; its result comes back through
	 * showTrackInfo or, on failure, through a posted fallback task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView headerView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
					if (headerView != null) {
						if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
							headerView.setText(this.trackInfoTitle);
						else {
							headerView.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = this.trackInfoView.findViewById(R.id.artist_heading);
					View line = this.trackInfoView.findViewById(R.id.artist_line);
					TextView valueView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
					if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(this.trackInfoArtist);
							valueView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.album_heading);
					line = this.trackInfoView.findViewById(R.id.album_line);
					valueView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
					if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(this.trackInfoAlbum);
							valueView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.year_heading);
					line = this.trackInfoView.findViewById(R.id.year_line);
					valueView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
					if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(this.trackInfoYear);
							valueView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					line = this.trackInfoView.findViewById(R.id.shoutcast_line);
					valueView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
					if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(this.trackInfoShoutcast);
							valueView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.description_heading);
					line = this.trackInfoView.findViewById(R.id.description_line);
					valueView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
					if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(this.trackInfoDescription);
							valueView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new BrowseScrollRunnable(this, scrollView));
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (valueView != null)
							valueView.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (id == 3) {
				AudioItem audioItem = this.pendingItem;
				TrackInfoHandlerB handler;
				MetadataRetrieverTask rtTask;
				if (audioItem != null) {
					// For a live item, stream metadata is fetched from the URI only when
					// isNewTrackHtml reports that the URI differs from lastTrackInfoHtml;
					// otherwise the dialog is resolved at once with empty metadata.
					if (audioItem.getType().isLive()) {
						if (isNewTrackHtml(audioItem.getUri())) {
							this.pendingItem = audioItem;
							ItemResolveListenerB resolveListener = new ItemResolveListenerB(this, audioItem);

							MetadataFetchTask task = new MetadataFetchTask(resolveListener);

							this.trackInfoTask = task;
							String[] args = {
									audioItem.getUri()
							};
							task.execute(args);
						} else {
							showTrackInfo(audioItem, TrackMetadata2.empty());
						}
					} else {
						this.pendingItem = audioItem;
						handler = new TrackInfoHandlerB(this, audioItem);
						if (audioItem.isAsset()) {
							rtTask = new MetadataRetrieverTask(handler);

							this.trackInfoTask = rtTask;
							try {
								String trackFilename = audioItem.getUri();
								// An asset track lives under the playlist folder when one is set;
								// for example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
								String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
								if ((folder != null) && (!"".equals(folder))) {
									trackFilename = folder + "/" + trackFilename;
								}

								AssetFileDescriptor fd = getAssets().openFd(trackFilename);
								AssetFileDescriptor[] args = {
										fd
								};
								rtTask.execute(args);
							} catch (IOException ioe) {
								ioe.printStackTrace();

								this.trackInfoTask = null;
								this.pendingItem = null;
								if (this.uiHandler != null)
									this.uiHandler.post(new TrackInfoFallbackTaskB(this, audioItem));
							}
						} else {
							// Other non-live items are read by FileTask from their URI.
							FileTask task = new FileTask(handler);

							this.trackInfoTask = task;
							String[] args = {
									audioItem.getUri()
							};
							task.execute(args);
						}
					}
				} else if (this.uiHandler != null)
					this.uiHandler.post(new ToastErrorTaskB(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
	 * menu is prepared, so the entries follow changes made with the on-screen indicators.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode shuffleMode = getShuffleMode();
				MenuItem modeItem = subMenu.findItem(shuffleMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
					default:
						menuId = R.id.repeat_mode_off;
				}

				MenuItem modeItem = subMenu.findItem(menuId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist, this resumes from the manager's last status: EXPANDED
		// expands again and SAVED reloads with a one-day age limit, while other statuses do
		// nothing.
		if (this.playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio48932_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Held until onResume applies it to the ListView and clears it, so it is applied only
		// once.
		this.listState = icicle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainedConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The track-info scroll offset is only written while
	 * the info dialog is showing, so onCreate falls back to 0 otherwise.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingItem != null)
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		outState.putString("LastBad7Html", this.lastTrackInfoHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		View v;
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			v = this.trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				this.trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), this.themeId);

		this.playerType = PodcastPreferences.getPlayerType(this);

		// Binds the playback service unless it is bound or a bind was already requested. The three
		// receivers are registered only while their fields are null, and onStop sets the fields
		// back to null after unregistering.
		if ((!this.serviceBound) && (!this.bindRequested)) {
			this.bindRequested = true;
			Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this, AudioService.class);

			intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
			bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");

			filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio48932$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}

		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Audio48932$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}

		}

		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			filter.addAction("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_SAVED");

			filter.addAction("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			this.playlistManagerReceiver = new Audio48932$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		// With no service or another playlist in the service, this disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if ((this.playlistExpandable) && (!Audio48932_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		// Unbinds even when a bind was only requested, and clears both flags so that the next
		// onStart binds again.
		if (this.serviceBound || this.bindRequested) {
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Dropping these views makes setTrackTitle and updateSeekBar look them up again after the
		// activity restarts.
		this.trackTitleView = null;
		this.seekBar = null;

		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService aService = this.audioService;
	}
}
