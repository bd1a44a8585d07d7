/*
 * Runs a list screen for one set of tracks named by resource arrays: it shows them in a ListView,
 * sends play, pause, seek and navigation commands to a bound AudioService, and asks
 * AudioCacheService to download or delete copies. The playlist is either built straight from the
 * arrays or, when expandable, loaded and expanded by the Audio48576_PlaylistManager service, whose
 * broadcasts come back through Audio48576$PlaylistManagerReceiver. Player broadcasts come back
 * through Audio48576$AudioServiceReceiver, and both receivers write into this class's
 * package-visible fields. Service binding and receivers exist only between onStart and onStop.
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
import android.media.AudioManager;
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

public class Audio48576 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Created once in the static initializer; in onCreate its answer is passed to
	 * ActionBarHelper.setDisplayOptions.
	 */
	private static HomeAsUpChecker homeAsUpChecker;
	
	static boolean initialized;
	
	static {
		homeAsUpChecker = new HomeAsUpChecker();
				
		initialized = true;
	}

	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper once, and the value is then reused
	 * for the share text and for the theme refresh in onStart.
	 */
	int themeId = -1;
	/**
	 * Chooses between building the playlist from resources and the manager's load, expand and save
	 * path; it survives recreation through the instance state and also drives onStop saving and
	 * onRestart reloading.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, updateListView starts track 0 once if the service is stopped, or paused on another
	 * list, and then clears it; onCreate resets it to false.
	 */
	boolean pendingSelection;
	/**
	 * The list shown on screen; it can be a different object from the service's playlist, which
	 * isSamePlaylist and syncPlaylist reconcile.
	 */
	Playlist playlist;
	PlaylistExpandTask expandTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateUpdateTask pendingTask;
	/**
	 * Scroll state taken by onRestoreInstanceState and applied once in onResume, after which it is
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Set when refresh progress is asked for before the refresh menu item exists;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh action in the options menu; saved with the instance state.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Looked up again by updateSeekBar and nulled in onStop; the receivers use it directly, so
	 * every use checks for null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no_track string.
	 */
	String statusText;
	private PlayerType playerType = PlayerType.STREAM;
	boolean pendingRefresh;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Toast toast = null;
	/**
	 * Null whenever no service is held, including after onDestroy; nearly every control path
	 * checks it first.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	AudioCacheService cacheService;
	/**
	 * Stops onStart from binding a second time while a bind made there or by playTrack is pending;
	 * onStop clears this and serviceBound after unbinding.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * These flags decide which context menu entries are offered and acted on; the ringtone entry
	 * also needs a phone.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean autoPlayEnabled = false;
	/**
	 * Bound to the thread that constructs the activity; track-info results and fallbacks are
	 * posted through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Added to list positions to get playlist indices; nothing here changes it from zero.
	 */
	private int listOffset;
	/**
	 * Saved with the instance state; when true, onCreate loads the playlist with a max age of zero
	 * instead of one day.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	TrackInfoTask infoTask;
	/**
	 * Compared by isNewHtml with a live item's URI before a metadata fetch, and kept across
	 * recreation under the LastBad7Html key.
	 */
	volatile String lastHtml;
	/**
	 * Scroll offset of the track info text, saved in onSaveInstanceState while that dialog shows.
	 */
	int trackInfoScrollY;
	/**
	 * Texts filled by setTrackInfo and shown by onPrepareDialog for dialog 2, where an empty or
	 * null text hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; when non-null it is kept in the instance state, and
	 * onCreate then passes max age zero to loadPlaylist.
	 */
	AudioItem trackInfoItem;
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;
	private ServiceConnection playerConnection = new Audio48576PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Audio48576CacheConnection(this);
	private Audio48576$AudioServiceReceiver audioServiceReceiver;
	private Audio48576$SetRingtoneReceiver ringtoneReceiver;
	private Audio48576$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Started on Paused and stopped on the Stopped, Playing and Preparing states, by the broadcast
	 * receivers.
	 */
	ProgressTimer loadingIndicator = new ProgressTimer(new Audio48576BlinkRunnable(this));
	/**
	 * Posted from updateSeekBar with a delay of 1000 ms, but only while audio plays.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);

	/**
	 * Builds the now-playing line: title, then artist, album and year in brackets, skipping empty
	 * parts, and the URI for remote items. Example: title "Song", artist "Ann", no album, year "Y"
	 * gives "Song (Ann, Y)"; with no artist but album "Alb" it gives "Song (Alb, Y)". Without a
	 * title the URI is used alone, and a null item gives an empty name; the result is always
	 * wrapped in the listening_to string.
	 */
	private String formatNowPlaying(AudioItem item) {
		String songName = "";
		
		if (item != null) {
			songName = item.getTitle();
			
			if ((songName != null) && (songName.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				if ((hasArtist) || (hasAlbum) || (hasYear)) {
					StringBuilder sb = new StringBuilder();
					sb.append(songName);
					sb.append(" (");

					if (hasArtist) {
						sb.append(artist);
						
						if (hasAlbum) {
							sb.append(", ");
							sb.append(album);
						}
						
						if (hasYear) {
							sb.append(", ");
							sb.append(year);
						}
					}
					else if (hasAlbum) {
						sb.append(album);

						if (hasYear) {
							sb.append(", ");
							sb.append(year);
						}
					}
					else if (hasYear) {
						sb.append(year);
					}
					
					sb.append(")");
					songName = sb.toString();
				}
				
				// Remote items get their URI appended after a space, even when no title parts came
				// before it.
				if (item.isRemote()) {
					if (songName.length() > 0) {
						songName += " ";
					}

					songName += item.getUri();
				}
			}
			else {
				String url = item.getUri();

				if ((url != null) && (url.length() > 0)) {
					songName = item.getUri();
				}
				else {
					songName = "";
				}
			}
		}

		return getString(R.string.listening_to, songName);
	}
	
	/**
	 * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound, after
	 * checking in order: external storage mounted, a playlist, a valid index, a non-live item, and
	 * a phone for ringtones. Each failed check shows a toast and returns. The type values 1, 2 and
	 * 4 are RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, which
	 * onContextItemSelected passes in.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getType().isLive()) {
						Toast.makeText(
							this, 
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG).show();
					}
					else {
						// Type 1 is TYPE_RINGTONE, which is refused on devices whose telephony
						// reports no phone.
						if (!hasPhone() && (type == 1)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
							return;
						}
						
						Intent msgIntent = new Intent(this, SetRingtoneService.class);
						msgIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
						// The playlist folder is sent with the item so the service can locate the
						// track's file.
						msgIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						msgIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
						startService(msgIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
				this, 
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the playlist from Audio48576_playlist.json, with maxAge in
	 * milliseconds; the result comes back through the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent msgIntent = new Intent("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.action.LOAD", null, 
			this, Audio48576_PlaylistManager.class);
		msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48576_playlist.json");
		msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(msgIntent);
	}

	/**
	 * Creates the adapter on first use and later only swaps its playlist, so one adapter lives for
	 * the activity. It then restores the scroll position saved by savePlaybackPosition and, if a
	 * selection is pending, may start track 0.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48576);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
		
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
			if (prefs != null) {
				// Both keys default to 0, so with nothing saved the list starts at its first row
				// with no offset.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		
			if ((pendingSelection) && (playlist != null) && (audioService != null)) {
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Track 0 starts when the service is stopped, or is paused on a different list; a
				// pause on this list is left alone.
				if ((audioService.isStopped()) || ((audioService.isPaused()) && (!isSameList))) {
					playTrack(0);
				}
				
				pendingSelection = false;
			}
		}
	}
	
	/**
	 * Fills the track-info texts from an item and optional stream metadata. The empty check
	 * compares references, so only the shared TrackMetadata2.empty() instance counts as no
	 * metadata. item must be non-null. Artist, album and year are always cleared, so the info
	 * dialog hides those sections for every item handled here.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
		if ((metadata != null) && (metadata != TrackMetadata2.empty())) {
			String newline = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Radio" and song title "Tune" give "Radio", two line
				// separators, then "Tune".
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			
			// Five lines: online or offline status (online when stream status is non-zero),
			// current and unique listeners, peak listeners, max listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append((metadata.getStreamStatus() != 0) 
					? getString(R.string.metadata_status_online) 
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners, 
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears infoTask and trackInfoItem before posting, so state saved after this point no longer
	 * records a fetch in progress; the runnable then handles item and metadata on the handler's
	 * thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata2 metadata) {
		infoTask = null;
		trackInfoItem = null;
			
		if (handler != null) {
			handler.post(new Audio48576PlayTrackRunnable(this, item, metadata));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleCheck = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleCheck != null) {
			switch (mode) {
			case SHUFFLE:
				shuffleCheck.setImageDrawable(getResources().
					getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			case SEQUENTIAL:
				shuffleCheck.setImageDrawable(getResources().
					getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			default:
				shuffleCheck.setImageDrawable(getResources().
					getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies a shuffle mode to the screen's list and the service's list, updates the icon,
	 * persists the mode name under PLAYLIST_MODE and shows status if it is non-empty. Menu callers
	 * pass null, so no toast is shown for them.
	 */
	private void setShuffleMode(PlaylistMode mode, String status) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist svcPlaylist = (audioService != null) ? audioService.getPlaylist() : null;

		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(mode);
	
			// The screen's list is shuffled first. The service's list is shuffled only when its
			// order no longer matches the screen's, so a shared or already matching list is not
			// reshuffled a second time.
			if ((mode == PlaylistMode.SHUFFLE) && 
					((playlist == null) || (!svcPlaylist.hasSameOrder(playlist)))) {
				svcPlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode sees the new value right after
				// this call.
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}
	
	/**
	 * Any mode outside the three known values shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatCheck = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (repeatCheck != null) {
			switch (mode) {
			case OFF:
				repeatCheck.setImageDrawable(getResources().
					getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				repeatCheck.setImageDrawable(getResources().
					getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				repeatCheck.setImageDrawable(getResources().
					getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
				repeatCheck.setImageDrawable(getResources().
					getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service and the screen's list, refreshes the icon, and persists the
	 * name under REPEAT_MODE in the same preferences file getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}
	
	/**
	 * Shows exactly one of play or pause: pause only when playing is true and the service holds
	 * this screen's list; otherwise play. The buttons are looked up on first need and cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPlay;
		boolean showPause;
		boolean isPlayingPlaylist;

		isPlayingPlaylist = playing && isPlayingPlaylist();
		showPlay = !isPlayingPlaylist;
		showPause = isPlayingPlaylist;

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (showPlay == false) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (showPause == false) {
				pauseButton.setVisibility(View.GONE);
			}
			else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true only for a non-null value that differs from lastHtml; null always gives false.
	 * Example: with lastHtml "u1", "u2" gives true and "u1" gives false.
	 */
	boolean isNewHtml(String html) {
		boolean isNew;
		
		if (html != null) {
			if (!html.equals(lastHtml)) {
				isNew = true;
			}
			else {
				isNew = false;
			}
		}
		else {
			isNew = false;
		}
		
		return isNew;
	}
	
	/**
	 * Needs a bound cache service and a non-empty URL; then it checks only that a file exists at
	 * the cache path for that URL.
	 */
	boolean isCached(String url) {
		return ((cacheService != null) && (url != null) && (url.length() > 0) && 
			new File(cacheService.getCachedFilePath(url)).exists());
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the current one instead of
	 * queueing another.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Starts a track by position: sets the list's current index, pushes the list to the service
	 * with auto-play off, then sends the play action with TRACK_INDEX. The list adapter must
	 * already be set, since the item is read from it.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, 
				audioService.getClass());
			intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar look it up again and set the
			// title from the service.
			trackTitleView = null;

			// Without a bound service, the same play intent is used to bind; otherwise the seek
			// bar is refreshed at once.
			if (serviceBound == false) {
				serviceBindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Makes newPlaylist the service's list while keeping its position. When the service holds no
	 * list, newPlaylist is pushed as it is. When the service's list differs from this screen's
	 * list and is not the same playlist as newPlaylist, nothing is pushed. Otherwise the service's
	 * current index is carried over, or searched for by item and then by URI, and the player state
	 * is copied before the push.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist svcPlaylist = audioService.getPlaylist();
			
			if (svcPlaylist != null) {
				// The playlists are prepared for comparison before the new current index is chosen.
				Playlist.prepareComparison();
				
				// Compares with the field playlist, not newPlaylist; the receivers assign the
				// field before calling, so both refer to the same list there.
				if (!svcPlaylist.equals(playlist)) {
					if (svcPlaylist.isSamePlaylist(newPlaylist)) {
						int currentIndex = svcPlaylist.getCurrentIndex();
						// The index is kept only if it still points at the item the service plays.
						// Example: service index 3 holds X and X is playing, so newPlaylist gets
						// index 3.
						boolean sameTrack = (currentIndex != -1) && (AudioItem.isSameItem(
							svcPlaylist.getItem(currentIndex), audioService.getCurrentItem()));

						if (!sameTrack) {
							AudioItem aItem = audioService.getCurrentItem();
							// Otherwise the playing item is searched for in the new list, then by
							// URI. Example: playing Y sits at position 5 in newPlaylist, so the
							// index becomes 5; if Y is not found it stays -1.
							currentIndex = (aItem != null) ? newPlaylist.indexOf(aItem) : -1;

							if (currentIndex == -1) {
								currentIndex = (aItem != null) ? newPlaylist.indexOfUri(aItem.getUri()) : -1;
							}
						}
					
						// An index of -1 or one out of range leaves newPlaylist's own current
						// index unchanged.
						if (newPlaylist.isValidIndex(currentIndex)) {
							newPlaylist.setCurrentIndex(currentIndex);		
						}
					}
					else {
						return;
					}
				}
				
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Maps RingtoneManager types 1, 2 and 4 to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		boolean isRingtone = (type == 1);
		boolean isNotification = (type == 2);
		boolean isAlarm = (type == 4);

		if (isRingtone) {
			return getString(R.string.ringtone);
		}
		else if (isNotification) {
			return getString(R.string.notification_sound);
		}
		else if (isAlarm) {
			return getString(R.string.alarm_sound);
		}
		else {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	/**
	 * Looks the view up lazily; onStop never clears this reference, unlike trackTitleView and
	 * seekBar.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Starts a rebuild of the playlist from the resource arrays in the manager service. A playlist
	 * with the same id and owner as the one onCreate builds, but without setTracks, becomes the
	 * manager's static current playlist before the request. The request names the track arrays,
	 * the file name and save-after-expanding, and the refresh spinner is shown until a receiver
	 * hides it.
	 */
	final void expandPlaylist() {
		Intent msgIntent = new Intent("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio48576_PlaylistManager.class);
		Playlist tempPlaylist = new PlaylistBuilder(this).
				setId("Audio48576/playlist_396730_341420_48576").setSource(PlaylistSource.AUTOMATIC).
				setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		
		if (tempPlaylist != null) {
			// Must be set before startService, because the receivers later read the result back
			// through getCurrentPlaylist.
			Audio48576_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48576_track_files);
			msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48576_track_titles);
			msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio48576_track_descriptions);
			msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48576_track_types);
			msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48576_playlist.json");
			msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(msgIntent);
			showRefreshProgress();
		}
		else {
			// If the builder gives nothing, the list is redrawn with whatever playlist the screen
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	/**
	 * statusText is updated even when the view is missing, so the receivers' no_track comparisons
	 * stay current.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Reads REPEAT_MODE from shared preferences, defaulting to OFF. valueOf throws
	 * IllegalArgumentException on a stored name that is not a constant. The playlist, then the
	 * service, then OFF are consulted only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		
		return mode;		
	}
	
	/**
	 * Same pattern as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", 
				PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;		
	}

	/**
	 * Saves the first visible row and its top offset to the activity's own preferences, which are
	 * separate from the mode preferences. Example: row 12 scrolled up by 30 px stores listIndex 12
	 * and listTop -30, which updateListView restores with setSelectionFromTop. With a playlist,
	 * its player state and current index are also stored.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when a service is held and the screen's list is the same playlist as the
	 * service's.
	 */
	final boolean isPlayingPlaylist() {
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone, so the ringtone option stays available.
	 */
	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}
	
	/**
	 * Builds the plain-text share message. The service's title is used first, unless it is empty
	 * or no_track, with the URI added for remote items; next the playlist's current item through
	 * formatNowPlaying; last the theme title.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getTrackTitle();
			
			if ((trackTitle != null) && (trackTitle.length() > 0) && 
				!trackTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			
			if ((item != null) && (item.isRemote())) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				
				listeningTo += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			listeningTo = formatNowPlaying(playlist.getCurrentItem());
		}
		
		// The theme title is used only when neither the service nor the playlist gave any text.
		if (listeningTo.length() == 0) {
			String themeName = ActionBarHelper.getTitle(this, themeId);
			listeningTo = getString(R.string.listening_to, themeName);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return intent;
	}

	/**
	 * Before the options menu exists refreshItem is null, so the request is remembered and
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Also clears a pending request, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressPending = false;
	}
	
	/**
	 * Refreshes the seek bar from the service and enables it only when the service holds this
	 * list. It sets the maximum to the duration, shows position and total time with "0:00" for -1,
	 * and schedules progressRunnable while playing. The bar is looked up fresh on each call
	 * because onStop nulls it.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// The title is taken from the service only when the view reference was
					// cleared, as playTrack and onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
					
					int playbackPosition = audioService.getPosition();
					
					// -1 is treated as no position yet: progress 0 and "0:00".
					if (playbackPosition != -1) {
						seekBar.setProgress(playbackPosition);
						setCurrentTime(TimeFormat.format(playbackPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				
					int duration = audioService.getDuration();
					
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					
					// Progress updates continue only while playing; when paused or stopped nothing
					// is scheduled.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
		
				// A new listener is attached on each refresh; it replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio48576SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}		
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the manager to save the screen's playlist to Audio48576_playlist.json, the same file
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent msgIntent = new Intent("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.action.SAVE", null,
			this, Audio48576_PlaylistManager.class);
		msgIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48576_playlist.json");
		// The playlist is published as the manager's current playlist before the request is
		// started.
		Audio48576_PlaylistManager.setCurrentPlaylist(playlist);

		startService(msgIntent);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Hooks run before super, which can finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play pushes the screen's list to the service and
	 * plays its current index, or 0 without a list. Prev and next go through the service only when
	 * it holds this list; otherwise they just move the list's cursor and redraw. The shuffle box
	 * toggles the stored mode, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF
	 * again.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// The list is committed before the play action, so the index sent refers to
					// this list.
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, 
						audioService.getClass());
					intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", 
						(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, 
						audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, 
						audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, 
						audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					// Moving the cursor without a matching service changes only which row is
					// marked as current; nothing plays.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, 
						audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) { 
				// The toggle reads the stored mode, not the list's own mode, so it always flips
				// what the indicator shows.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					String status = getString(R.string.audio_shuffle_is_on);
					setShuffleMode(PlaylistMode.SHUFFLE, status);
				}
				else {
					String status = getString(R.string.audio_shuffle_is_off);
					setShuffleMode(PlaylistMode.SEQUENTIAL, status);
				}
			}
			else if (id == R.id.indicator_repeat_box) { 
				RepeatMode mode = getRepeatMode();
				String status;
				
				switch (mode) {
				case OFF:
					status = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, status);
					break;
					
				case ONE_TRACK:
					status = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, status);
					break;
					
				case ALL_TRACKS:
					status = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, status);
					break;
					
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * A menu item's id carries the list position and its group picks the action;
	 * onCreateContextMenu adds groups 1 to 4 and 6. Download (11, 12) and delete (19) fall back to
	 * an intent to AudioCacheService when the cache service is not bound. Cancel (13) needs the
	 * bound service. Pause (16), stop (17) and rewind (18) affect the service only when the row is
	 * the current item of the list it holds.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int menuId = item.getItemId();
		boolean handled = true;

		if (menuId != -1) {
			// listOffset is added back here, since onCreateContextMenu stores the raw list
			// position as the item id.
			int index = menuId + listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					
					if (playlist != null) {
						AudioItem aItem = playlist.getItem(index);
						
						if (aItem != null) {
							String listeningTo = formatNowPlaying(aItem);
							
							if (listeningTo.length() == 0) {
								String themeName = ActionBarHelper.getTitle(this, themeId);
								listeningTo = getString(R.string.listening_to, themeName);
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).
							show();
					}
				
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				
			case 6:
				if (playlist != null) {
					AudioItem aItem = playlist.getItem(index);
					
					if (aItem != null) {
						boolean isLive = aItem.getType().isLive();
						trackInfoItem = aItem;
						// Dialog 3 is a progress dialog; onPrepareDialog starts the metadata fetch
						// for trackInfoItem, so the item must be set first.
						showDialog(3);
					}
				}
				break;
				
			case 11:
				if (playlist != null) {
					AudioItem aItem = playlist.getItem(index);
					
					// Only cacheable, non-live items are downloaded; 11 downloads with auto-play
					// and 12 without.
					if ((aItem != null) && aItem.isCacheable() && 
						(!aItem.getType().isLive())) {
						
						if (cacheService != null) {
							cacheService.download(aItem.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, 
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", aItem.getUri());
							intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			
			case 12:
				if (playlist != null) {
					AudioItem aItem = playlist.getItem(index);
					
					if ((aItem != null) && aItem.isCacheable() && 
						(!aItem.getType().isLive())) {
						
						if (cacheService != null) {
							cacheService.download(aItem.getUri(), false, false);
						}							
						else {
							Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, 
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", aItem.getUri());
							intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			
			case 13:
				if ((playlist != null) && (cacheService != null)) {
					AudioItem aItem = playlist.getItem(index);
					
					if (aItem != null) {
						cacheService.cancelDownload(aItem.getUri());
					}
				}
				break;
				
			case 14:
				playTrack(index);
				break;
								
			case 15:
				playTrack(index);
				break;
								
			case 16:
				if ((audioService != null) && (playlist != null)) {
					boolean sameItem = false;
					boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());

					if (isSameList) {
						sameItem = playlist.isCurrentIndex(index);
					}
					
					if (sameItem) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, 
							this,  audioService.getClass());
						startService(intent);
					}
				}
				break;
				
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean sameItem = false;
					boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				
					if (isSameList) {
						sameItem = playlist.isCurrentIndex(index);
					}

					if (sameItem) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
						startService(intent);
					}
				}
				break;
				
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean sameList = false;
					// Stays true when either branch resets a progress; the rows are redrawn only
					// then.
					boolean progressReset = true;
					boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
					
					// For the service's current item the service itself seeks to 0 and the cached
					// progress is cleared; for other rows only the cached progress is cleared,
					// which needs the cache service.
					if (isSameList) {
						sameList = playlist.isCurrentIndex(index);
					}
					
					if (sameList) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackUri(index), 0);
						}
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getTrackUri(index), 0);
					}
					else {
						progressReset = false;
					}
					
					if (progressReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19:
				if (playlist != null) {
					AudioItem aItem = playlist.getItem(index);
					
					if (aItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(aItem.getUri());
						}
						else {
							Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null, 
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", aItem.getUri());
							startService(intent);
						}
					}
				}
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			// Items with id -1 did not come from the list menu, so the framework handles them.
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen. It inflates the controls, wires the buttons, applies the theme, registers
	 * the list's context menu and restores saved state, then decides where the playlist comes
	 * from. If the manager is not busy, an expandable list is loaded from file and any other list
	 * is built straight from resources and shown. If the manager is already loading or expanding,
	 * no new request is made; this screen shows the spinner while it expands and takes the result
	 * from the broadcasts registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Media controls
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps the id from its own XML.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsLayout = (View) controlsStub.inflate();
			
			if (controlsLayout == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) controlsLayout.findViewById(R.id.track_title);
				
				if (trackTitle != null) {
					// If the color string does not parse, the title keeps its default color.
					try {
						String hexColor = "#f20018";
						int color = ColorParser.parseColor(hexColor);
						trackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Action bar
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this,
				"button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {	   
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio48576_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		
		if (backgroundFrosting != null) {
			// Colors are ARGB; an alpha of 0x7f makes the frosting about half transparent over the
			// background image.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean metadataChecked = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (trackInfoItem != null) {
				// A saved in-progress fetch counts the same as showing info for the choice of max
				// age below.
				metadataChecked = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSelection = false;

		// Avoids a second load while a request from a previous instance is still running.
		if (!Audio48576_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio48576_track_types, R.array.Audio48576_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// 1 day = 24 hours = 1440 minutes = 86400 seconds = 86400000 milliseconds
				long maxAge = ((showingTrackInfo) || (metadataChecked)) ? 0 : 86400000L;
				// maxAge is 0 when track info was showing or being fetched, otherwise one day in
				// milliseconds.
				loadPlaylist(maxAge);
			}
			else {
				// Non-expandable lists are built synchronously from the four resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder(this).
					setId("Audio48576/playlist_396730_341420_48576").
					setTracks(this, 
					R.array.Audio48576_track_files, R.array.Audio48576_track_titles,
					R.array.Audio48576_track_descriptions, R.array.Audio48576_track_types).
					setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).
					setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListView(lv);
			}
		}
		else {
			// Flags are recomputed only on a fresh start; after recreation they come from the
			// saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio48576_track_types, R.array.Audio48576_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio48576_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout ll = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, ll);

		ScreenHelper.setup(this);						

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	
		if (display != null) {
			// Stored once here; displayRotation stays -1 if no display is returned.
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Offers per-row entries for a valid playlist index, each using the raw list position as its
	 * id. A track info entry (group 6) is added only when an item exists; ringtone (1) needs a
	 * phone, and notification (2), alarm (3) and share (4) follow their flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem audioItem;
		
		int index = info.position + listOffset;
		
		if ((playlist != null) && playlist.isValidIndex(index)) {
			audioItem = playlist.getItem(index);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				
				menu.add(6, info.position, 
					0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if ((ringtoneEnabled) && (hasPhone())) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0, 
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track info view, and 3 the progress shown while metadata
	 * loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
			
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
			// the dialog opens.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogButtonListener(this)).
				setOnCancelListener(new DialogCancelListener(this)).create();
			break;
			
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadingCancelListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);		
		
		// The share provider gets an intent built now, so its text reflects the player state at
		// menu creation.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {				
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// refreshItem is set only when the refresh action is kept; a pending spinner request is
		// then applied to it.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
				
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any metadata task, drops the service reference and releases the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		int index = position + listOffset;
		
		// Positions below zero after the offset are ignored; the click still reaches super.
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, view, position, id);
	}
	
	/**
	 * Handles menu commands. Refresh saves the scroll position first, so updateListView can
	 * restore it after expansion. The shuffle items still report unhandled, so ActionBarHelper and
	 * super also see them. Repeat items count as handled only when a playlist exists. Anything
	 * unhandled goes to ActionBarHelper first and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, 
					audioService.getClass());
				startService(intent);
			}
			break;
		
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			break;
						
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			break;
		
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = this.audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).
				show();
			
			break;
			
		default:
			handled = false;
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Saves the scroll position and player state each time the screen pauses.
		savePlaybackPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// For dialog 2, each optional section (artist, album, year, shoutcast, description) shows
		// its heading, divider and text when the text is non-empty and is hidden otherwise. A
		// missing title shows track_has_no_title.
		if (id == 2) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView textView;
				
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
						
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
						
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
						
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}	
					
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}	
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}	
					
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
					
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					
						if (sv != null) {
							// Posted so the scroll runs after the dialog's layout has measured the
							// text.
							sv.post(new ScrollToPositionRunnable(this, sv));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem item = trackInfoItem;
		
			if (item != null) {
				if (item.getType().isLive()) {
					// A live stream is fetched over the network only when its URI differs from
					// lastHtml; a repeat gets empty metadata, so only the item's title and
					// description are shown.
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						TrackLoadAdapter callback = new TrackLoadAdapter(this, item);
						infoTask = new MetadataFetchTask(callback);				
						((MetadataFetchTask)infoTask).execute(item.getUri());
					}
					else {
						postTrackInfo(item, TrackMetadata2.empty());
					}
				}
				else {
					trackInfoItem = item;
					MetadataLoadedCallback callback = new MetadataLoadedCallback(this, item);

					if (item.isAsset()) {
						infoTask = new MetadataRetrieverTask(callback);
						try {
							String url = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							
							// Asset paths get the playlist folder as prefix: folder "music" and
							// URI "a.mp3" open "music/a.mp3".
							if ((folder != null) && (!"".equals(folder))) {
								url = folder + "/" + url;
							}
							
							AssetFileDescriptor afd = getAssets().openFd(url);
							((MetadataRetrieverTask)infoTask).execute(afd);
						}
						catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and a
							// fallback runnable is posted instead of a task.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							
							if (handler != null) {
								handler.post(new MetadataFallbackRunnable(this, item));
							}
						}
					}
					else {
						// Items that are neither live nor assets are read from their URI by
						// FileTask.
						infoTask = new FileTask(callback);
						String url = item.getUri();

						((FileTask)infoTask).execute(url);
					}
				}
			}
			else if (handler != null) {
				// With no item selected, a runnable reporting that info is unavailable is posted.
				handler.post(new UnableToGetInfoRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleMenu != null) {
			SubMenu submenu = shuffleMenu.getSubMenu();
			
			if (submenu != null) {
				PlaylistMode shuffleMode = getShuffleMode();

				// Checks the submenu entries matching the stored modes; any mode other than
				// SEQUENTIAL checks the shuffle-on entry.
				int shuffleId = (shuffleMode == PlaylistMode.SEQUENTIAL) ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;

				MenuItem menuItem = submenu.findItem(shuffleId);
			
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		
		if (repeatMenu != null) {
			SubMenu submenu = repeatMenu.getSubMenu();
			
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatId;
				
				switch (repeatMode) {
				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
					
				default:
					repeatId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem menuItem = submenu.findItem(repeatId);
			
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable lists are refreshed on restart: an EXPANDED status expands again, a
		// SAVED status reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio48576_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, where it is applied to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining the instance; onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key names written here must match those onCreate and onRestoreInstanceState read.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is refreshed only while the info dialog shows; otherwise the last
		// stored value is written.
		if ((showingTrackInfo) && (trackInfoView != null)) {
			View sv = (View) trackInfoView.findViewById(R.id.scrollview);
			
			if (sv != null) { 
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binds once with the START action; a pending bind from playTrack also blocks this.
		if ((serviceBound == false) && (serviceBindRequested == false)) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, which onStop
		// restores, so a start never registers twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio48576$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio48576$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48576.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio48576$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Refreshes the seek bar last, after the receivers are in place.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable list is saved unless the manager is already saving or expanding.
		if ((playlistExpandable) && (!Audio48576_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		// Unbinds on a requested bind as well as a finished one, then clears both flags so onStart
		// binds again.
		if (serviceBound == true || serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Dropped so the next start looks the views up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
}
