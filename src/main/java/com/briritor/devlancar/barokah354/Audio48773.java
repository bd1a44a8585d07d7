/*
 * Shows a playlist built from resource arrays as a list screen with play, pause, previous, next,
 * shuffle and repeat controls, and drives a bound AudioService that does the playback. On start it
 * binds the service and registers three receivers for service, ringtone and playlist-manager
 * broadcasts; on stop it unbinds, unregisters them and, for expandable playlists, asks the
 * playlist manager to save. Expandable playlists are loaded or expanded by
 * Audio48773_PlaylistManager and arrive through the playlist receiver, while others are built in
 * onCreate. Shuffle and repeat choices persist in shared preferences, scroll position in activity
 * preferences, and track-info dialog state in the saved instance bundle.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

/**
 * Acts as the click listener for every transport and mode control registered in onCreate; onClick
 * dispatches on the view id.
 */
public class Audio48773 extends SherlockListActivity implements
		OnClickListener {

	@SuppressWarnings("unused")
	static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
	 * affordance.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it still holds
	 * -1.
	 */
	protected int themeId = -1;
	/**
	 * Replaced in onStart with the player type from PodcastPreferences.
	 */
	protected PlayerType sourceType = PlayerType.STREAM;
	/**
	 * Created with the constructing thread's looper, the main thread for an activity, so runnables
	 * posted from fetch callbacks run on the UI thread.
	 */
	protected final Handler handler = new Handler();

	/** Id for the Metadata Loading dialog. */
	protected static final int METADATA_DIALOG_ID = 3;

	/**
	 * Started while playback is paused and stopped on preparing, playing and stopped states, by
	 * the receivers.
	 */
	protected final ProgressTimer loadingIndicator = new ProgressTimer(
			new ControlsBlinkRunnable(this));

	/** Strings to pass to TrackInfoView. */
	protected String trackInfoTitle;
	protected String trackInfoAlbum;
	protected String trackInfoArtist;
	protected String trackInfoYear;
	protected String trackInfoShoutcast;
	protected String trackInfoDescription;
	/**
	 * Taken from the dialog's scroll view in onSaveInstanceState and restored in onCreate, 0 when
	 * not saved.
	 */
	protected int trackInfoScrollY;

	/** Id for the Track Info dialog. */
	protected static final int TRACK_INFO_DIALOG_ID = 2;

	/** The metadata (track info) dialog's content view. */
	protected View trackInfoView;

	/** About dialog stuff. */
	protected static final int ABOUT_DIALOG_ID = 0;

	/**
	 * File the playlist manager loads from and saves to; sent with load, save and expand requests.
	 */
	private static final String PLAYLIST_FILENAME = "Audio48773_playlist.json";

	/**
	 * Shared preferences file that holds the shuffle and repeat choices.
	 */
	private static final String PREFERENCES_NAME = "com.briritor.devlancar.barokah354.AudioActivity";

	private CacheRefreshTask2 loadTask;

	PlaylistExpandTask listLoader;

	/**
	 * Item whose track info is being fetched: set by the context menu, read in onPrepareDialog,
	 * cleared when a result is posted or the fetch fails, and saved across recreation.
	 */
	AudioItem pendingTrack = null;

	/**
	 * Describe an item for sharing: its title with album, artist and genre,
	 * if any, or its url when it has no title.
	 * 
	 * @param item
	 *            The AudioItem the user is listening to.
	 * @return A String describing the user's current music choice.
	 */
	private String describeItem(AudioItem item) {
		// Example: title "Song", album "A", no artist, and getYear "1999" gives "Song (A, 1999)";
		// a remote item then gets a space and its uri appended. A null item leaves the details
		// empty.
		String playlistItemDetails = "";

		if (item != null) {
			playlistItemDetails = item.getTitle();
			// An item with no title is described by its uri alone, or by an empty string, with no
			// parenthesized part or remote suffix.
			if (playlistItemDetails == null || playlistItemDetails.length() <= 0) {
				String u = item.getUri();
				if (u != null && u.length() > 0) {
					/*
					 * Just use the item's url, since it has no title at all.
					 */
					playlistItemDetails = item.getUri();
				} else {
					playlistItemDetails = "";
				}
			} else {
				/*
				 * For items with titles, add the album and/or artist, if
				 * present.
				 */
				String album = item.getAlbum();
				String artist = item.getArtist();
				String genre = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;

				// Parts are joined with ", " inside one pair of parentheses, in album, artist,
				// getYear order, skipping any that are null or empty.
				if (hasAlbum || hasArtist || hasGenre) {
					playlistItemDetails += " (";
					if (hasAlbum) {
						playlistItemDetails += album;
						if (hasArtist) {
							playlistItemDetails += (", " + artist);
						}
						if (hasGenre) {
							playlistItemDetails += (", " + genre);
						}
					} else if (hasArtist) {
						playlistItemDetails += artist;
						if (hasGenre) {
							playlistItemDetails += (", " + genre);
						}
					} else if (hasGenre) {
						playlistItemDetails += genre;
					}
					playlistItemDetails += ")";
				}
				if (item.isRemote()) {
					if (playlistItemDetails.length() > 0) {
						playlistItemDetails += " ";
					}
					playlistItemDetails += item.getUri(); // is a podcast, add url
				}
			}
		}
		// Every path, a null item included, ends by formatting the details into the listening_to
		// string.
		return getString(R.string.listening_to, playlistItemDetails);
	}

	/**
	 * Tell the ringtone service to set the track at a given position as a
	 * system sound.
	 * 
	 * @param position
	 *            The AudioItem's position in the current playlist.
	 * @param type
	 *            One of the RingtoneManager sound types.
	 */
	private void setAsSound(int position, int type) {
		// check that we can read the card, and it isn't mounted on the PC
		String state = Environment.getExternalStorageState();

		// Needs external storage mounted; otherwise only a toast naming the sound type is shown
		// and no request is sent.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null, giving the
				// could-not-get-selected-item toast instead of an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live items only produce a toast; nothing is sent for them.
					if (item.getType().isLive()) {
						Toast.makeText(
								Audio48773.this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean okay = true;
						// Without telephony only the ringtone type is refused; notification and
						// alarm sounds still go through.
						if (!hasTelephony()) {
							if (type == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(
										this,
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG).show();
								okay = false;
							}
						}
						if (okay) {
							// The ringtone service receives the item, the playlist's folder and
							// the RingtoneManager type, and reports back through the RINGTONE_SET
							// or ERROR broadcast.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
							String folder = playlist.getFolder();
							intent.putExtra(
									"com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER",
									folder);
							intent.putExtra(
									"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws IllegalArgumentException for any type other than ringtone,
			// notification or alarm, so every caller must pass one of those three.
			String s = getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type));
			Toast.makeText(Audio48773.this, s, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Added to list row positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset = 0;

	/**
	 * Ask the playlist manager to load the saved playlist.
	 * 
	 * @param lifetime
	 *            The maximum age of the saved playlist, in milliseconds.
	 */
	private void loadPlaylist(long lifetime) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist
		// receiver handles. onCreate passes one day, 86400000 ms, when auto-refresh applies and 0
		// otherwise; onRestart passes one day.
		Intent intent = new Intent(
				"com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.action.LOAD", null, this,
				Audio48773_PlaylistManager.class);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS",
				lifetime);
		startService(intent);
	}

	/**
	 * The activity's playlist; may be null until a load or expansion arrives, so most methods
	 * check it first. The playlist receiver replaces it.
	 */
	protected Playlist playlist;

	/**
	 * True when the resource arrays describe a playlist the manager must expand; it chooses
	 * between loading and building in onCreate and gates saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Update the list view with the given playlist.
	 * 
	 * @param lv
	 *            The list view to update.
	 */
	void updateList(ListView lv) {
		// A null list view does nothing at all, pending autoplay included.
		if (lv != null) {
			ListAdapter adapter = getListAdapter();
			// The first call creates the adapter; later calls assume it is a PlaylistAdapter and
			// only swap its playlist, so any other adapter type fails the cast.
			if (adapter == null) {
				adapter = new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_audio48773);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) adapter;
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}

			// Restores the scroll position saved by saveListState, scrolling to the top when
			// nothing was saved.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				ListView view = Audio48773.this.getListView();
				view.setSelectionFromTop(listIndex, listTop);
			}
			/*
			 * Start playing the first item when autoplay is pending, unless
			 * one of our tracks is already playing.
			 */
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean songIsFromOurPlaylist = playlist
						.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !songIsFromOurPlaylist)) {
					playTrack(0);
				}
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Drop the pending track info request and show the result on the UI
	 * thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata2 result) {

		// Both are cleared before the result is posted, marking the fetch finished; the runnable
		// then shows it on the UI thread.
		pendingTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new PlaybackStartRunnable(this, item, result));
		}
	}

	/**
	 * Fill the track info strings from an item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
		// The comparison with TrackMetadata2.empty() is by reference; a distinct empty instance
		// would take the metadata branch. item must not be null.
		if (metadata != null && metadata != TrackMetadata2.empty()) {
			// Two separators split the item title from the stream's song title, giving "Title", a
			// blank line, then the song.
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from the stream status, where any non-zero status is
			// online, then current and unique listeners, peak listeners, maximum listeners and
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so the dialog hides those rows
		// afterwards.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void updateShuffleIcon(PlaylistMode mode) {
		// default falls through to SEQUENTIAL, so any mode except SHUFFLE shows the off icon.
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			default:
				//$FALL-THROUGH$
				case SEQUENTIAL: {
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off);
					iv.setImageDrawable(drawable);
				}
					break;
				case SHUFFLE: {
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on);
					iv.setImageDrawable(drawable);
				}
					break;
			}
		}
	}

	/**
	 * Pass the user's shuffle choice to the current playlist and the audio
	 * service's playlist, and persist it.
	 * 
	 * @param mode
	 *            The user's new choice.
	 * @param message
	 *            A message to show the user about their action.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// Choosing shuffle reshuffles the activity's playlist each time, even if it was already
		// shuffled.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// make sure to pass it to the service for when they leave and then
		// return.
		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					// The service's copy is shuffled only when its order differs from the activity
					// playlist's new order, keeping the two orders as they are when they already
					// match.
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}

		// commit writes before returning, so getPlaylistMode, which reads this preference, sees
		// the new mode at once.
		updateShuffleIcon(mode);
		SharedPreferences sh = getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (sh != null) {
			Editor ed = sh.edit();
			if (ed != null) {
				ed.putString(PLAYLIST_MODE_PREF, mode.name());
				ed.commit();
			}
		}
		// The options menu passes null, which skips the toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		// default falls through to OFF, so a mode outside the three shown still gets the off icon.
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			default:
				//$FALL-THROUGH$
				case OFF: {
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off);
					iv.setImageDrawable(drawable);
				}
					break;
				case ONE_TRACK: {
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one);
					iv.setImageDrawable(drawable);
				}
					break;
				case ALL_TRACKS: {
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all);
					iv.setImageDrawable(drawable);
				}
					break;
			}
		}
	}

	/**
	 * Pass the user's repeat choice to the audio service and the playlist,
	 * and persist it.
	 * 
	 * @param mode
	 *            The user's new choice.
	 * @param message
	 *            A message to show the user about their action.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Repeat mode goes to the service directly, while shuffle is set on the service's
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences sh = getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (sh != null) {
			Editor ed = sh.edit();
			if (ed != null) {
				ed.putString(REPEAT_MODE_PREF, mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Null whenever no service is attached and reset to null in onDestroy; callers check it before
	 * use.
	 */
	protected AudioService audioService;
	boolean serviceReady;
	private Audio48773$PlaylistManagerReceiver playlistReceiver;
	/**
	 * When null, cache actions fall back to starting AudioCacheService with an intent.
	 */
	AudioCacheService cacheService;

	/** Labels the track viewed in the playback activity. */
	private TextView trackTitleView;

	/** We have a separate time display to show at the current position. */
	TextView currentTimeView;

	/** Text view that shows the track's total time. */
	private TextView totalTimeView;

	/** Background image for the screen. */
	private ImageView backgroundImage;

	private Audio48773$AudioServiceReceiver audioReceiver;

	/**
	 * Keys under which the enum names of the repeat and shuffle modes are stored in
	 * PREFERENCES_NAME.
	 */
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";

	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";

	final PlaylistMode getPlaylistMode() {
		// Preferences decide: with nothing stored the default SEQUENTIAL name is read, so the
		// playlist and service fallbacks below run only when preferences come back null. A stored
		// string that isn't a PlaylistMode name makes valueOf throw.
		PlaylistMode result = null;
		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			result = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_PREF,
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	final RepeatMode getRepeatMode() {
		// Same order as getPlaylistMode: the stored name first, OFF when nothing is stored, then
		// the playlist, the service and OFF only if preferences are null.
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF,
					RepeatMode.OFF.name()));
		}

		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	private void saveListState() {
		// Records the first visible row and its top offset so updateList can restore the scroll; a
		// list showing row 5 scrolled 12 px up stores 5 and -12. An empty list stores offset 0.
		ListView list = getListView();
		int idx = list.getFirstVisiblePosition();
		View view = list.getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);

				// Also stores the playlist's own player state and current index, not the
				// service's.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					idx = playlist.getCurrentIndex();
					editor.putInt("currentTrack", idx);
				}
				editor.commit();
			}
		}
	}

	final boolean isPlaylistActive() {
		// True only when both exist and isSamePlaylist matches the service's playlist; the
		// receivers and transport buttons use it to tell this playlist's playback from another's.
		return (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * The menu's refresh action; null before onCreateOptionsMenu finds it, and when the refresh
	 * action is removed.
	 */
	private MenuItem refreshItem;

	/**
	 * Remembers a spinner requested before the menu existed; onCreateOptionsMenu shows it, and it
	 * survives recreation through the instance bundle.
	 */
	private boolean progressPending;

	/**
	 * Whether the menu keeps the refresh action; set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether the track info dialog is up; saved across recreation, it blocks auto-refresh in
	 * onCreate and gates filling the dialog.
	 */
	boolean showingTrackInfo;

	private boolean hasTelephony() {
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports
		// false.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Return a share intent, used to share what we're playing with friends.
	 * 
	 * @return A share intent.
	 */
	private Intent createShareIntent() {
		String userStatus = "";

		// Prefers the service's title, skipping the no-track text; a remote current item then gets
		// its uri appended.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				userStatus = getString(R.string.listening_to, trackTitle);
			}
			AudioItem a = audioService.getCurrentItem();
			if (a != null) {
				if (a.isRemote()) {
					if (userStatus.length() > 0) {
						userStatus += " ";
					}
					userStatus += a.getUri();
				}
			}
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			userStatus = describeItem(playlist.getCurrentItem());
		}
		// Falls back to the action bar title inside the listening_to string.
		if (userStatus.length() == 0) {
			String defUserStatus = ActionBarHelper
					.getTitle(this, themeId);
			userStatus = getString(R.string.listening_to, defUserStatus);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, userStatus);
		return intent;
	}

	/**
	 * Show the refresh progress, or remember to show it once the refresh
	 * action exists.
	 */
	private void showRefreshProgress() {
		// Puts an indeterminate progress view in place of the refresh action; before the menu
		// exists the request waits in progressPending.
		if (refreshItem != null) {
			MenuItem item = refreshItem;
			item.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void hideRefreshProgress() {
		// Clearing the action view brings the refresh button back; any waiting request is dropped
		// too.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Compared with a stream url in hasNewHtml and saved across recreation under LastBad7Html;
	 * volatile so a write on another thread is seen by the UI thread.
	 */
	protected volatile String lastHtml;

	/**
	 * The running track-info fetch; onDestroy cancels it.
	 */
	TrackInfoTask pendingTask = null;

	/**
	 * Set false in onCreate and consumed by updateList, which clears it after acting.
	 */
	boolean pendingAutoPlay;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/** Podcast track list. */
	private Parcelable listState;

	/**
	 * Cleared in onStop; updateSeekBar and the receivers look it up again.
	 */
	protected SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/** A text label above the seek bar. */
	String statusText;

	/**
	 * Display a given text as a Toast.
	 * 
	 * @param msg
	 *            Text to show to the user.
	 */
	private void showToast(String msg) {
		// Reuses one Toast, so quick repeated actions replace the shown text instead of queuing
		// toasts. Null or empty messages are ignored.
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio48773.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private Toast toast = null;

	/**
	 * Return the name, "Ringtone," "Notification Sound," of a sound type.
	 */
	private String getSoundTypeName(int type) {
		// Maps a RingtoneManager type to its display label for toasts.
		String result = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Together with bindRequested, decides whether onStop must unbind and whether playTrack has to
	 * bind.
	 */
	boolean bound = false;

	/**
	 * Set as soon as bindService is called so onStart and playTrack don't bind twice before the
	 * connection arrives; onStop resets it.
	 */
	private boolean bindRequested = false;

	/** Shows the track's total time. */
	private void setTotalTime(String totalTime) {
		// The view is looked up once and cached.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * These flags gate both adding the context menu items and handling them when chosen.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	void updatePlayPauseButtons(boolean isPlaying) {

		// Shows the playing state only for this activity's own playlist; while another playlist
		// plays, play stays visible. Exactly one of the two buttons is visible after each call.
		boolean playing = isPlaying && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void setCurrentTime(String currentTime) {
		TextView current = null;
		// Caches the lookup in currentTimeView, which the receivers also read.
		if (currentTimeView == null) {
			current = (TextView) findViewById(R.id.time_current);
			currentTimeView = current;
		} else {
			current = currentTimeView;
		}
		if (current != null) {
			current.setText(currentTime);
		}
	}

	/**
	 * Cue up a track from our playlist and change to that.
	 * 
	 * @param index
	 *            The new track to play.
	 */
	void playTrack(int index) {
		// The index is set first so the playlist handed to the service already points at the
		// chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Reads the item through the list adapter, so updateList must have set an adapter before
		// any track is played.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				// The whole playlist is handed over and committed before the play intent, with the
				// service's autoplay turned off.
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(),
						null, this,
						audioService.getClass());
				intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updateSeekBar fetch the new title from the
				// service.
				trackTitleView = null;

				/* Bind if we have to restart it. */

				if (!bound) {
					bindRequested = true;
					bindService(intent, serviceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	final void expandPlaylist() {

		/*
		 * Ask the playlist manager to expand the playlist's folders in the
		 * background.
		 */

		Intent intent = new Intent(
				"com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio48773_PlaylistManager.class);
		// Builds a playlist shell with the fixed id, current modes and this class as owner, places
		// it in the manager's static slot, then sends the ids of the four resource arrays for the
		// manager to fill it. SAVE_AFTER_EXPANDING asks it to save afterwards; the result arrives
		// as PLAYLIST_EXPANDED.
		Playlist playlist = new PlaylistBuilder(this)
				.setId("Audio48773/playlist_396730_341420_48773")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio48773_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio48773_track_files);
			intent.putExtra(
					"com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio48773_track_titles);
			intent.putExtra(
					"com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio48773_track_descriptions);
			intent.putExtra(
					"com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio48773_track_types);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner stays until the EXPANDED broadcast or an ERROR_EXPANDING status hides
			// it.
			showRefreshProgress();
		} else {
			// When the builder returns null, the list is redrawn with the playlist already held.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			updateList(lv);
		}
	}

	private Audio48773$SetRingtoneReceiver ringtoneReceiver;

	final void setTrackTitle(String trackTitle) {
		// statusText keeps the title even when the view is missing; the receivers compare it with
		// the no-track text.
		statusText = trackTitle;
		final boolean hasTrackTitleView = trackTitleView != null;
		TextView titleView = hasTrackTitleView ? trackTitleView : (TextView) findViewById(R.id.track_title);

		if (titleView != null) {
			if (!hasTrackTitleView) {
				trackTitleView = titleView;
			}
			titleView.setText(trackTitle);
		}
	}

	/**
	 * The one connection object used by every bind and unbind, so onStop unbinds the same binding
	 * that onStart or playTrack made.
	 */
	private final ServiceConnection serviceConnection = new PlaybackServiceConnection2(
			this);

	private final ServiceConnection pendingConnection = new CacheServiceConnection2(
			this);

	/** Whether the given url has a cached file. */
	boolean isCached(String url) {
		// Checks that the cache service's path for this url names an existing file; false with no
		// service or an empty url.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getCachedFilePath(url)).exists();
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the current
	 * track and player state when it is the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepareComparison();
				// When the service's playlist equals the activity's, the index search is skipped
				// and only the player state is copied. A different playlist returns early, leaving
				// the service untouched.
				if (!current.equals(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the old index when its item is still the service's current item;
					// otherwise the service's item is searched in the new playlist, by item then
					// by uri. Example: old index -1, service playing X found at 5 in the new list
					// gives 5.
					int index = current.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(current.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's state so the new playlist reports playing or paused
				// consistently.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, which installs the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.action.SAVE", null, this,
				Audio48773_PlaylistManager.class);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		// The manager reads the playlist from its static slot, so it must be set before the
		// service is started.
		Audio48773_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hooks run before super, while the activity is still in place.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Handle all clicks for the music widget
			if (viewId == R.id.play) { // Play button clicked
				// Play hands over the playlist and plays its current index, or 0 without a
				// playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent intent = new Intent(
							audioService.getPlayAction(), null,
							this,
							audioService.getClass());

					intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE",
							0); // from UI
					startService(intent);

				}
			} else if (viewId == R.id.pause) { // Pause button clicked
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null,
							this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) { // Stop button clicked
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null,
							this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) { // Previous button clicked
				// When the service plays this playlist the service moves; otherwise only the local
				// current index moves and rows redraw, without starting playback.
				if (isPlaylistActive()) {
					Intent intent = new Intent(
							audioService.getPrevAction(), null,
							this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) { // Next button clicked
				if (isPlaylistActive()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null,
							this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between two modes, while repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat button clicked, set new mode accordingly
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int menuItemId = item.getItemId();
		if (menuItemId != -1) {
			// The item id is the row position given in onCreateContextMenu, turned into a playlist
			// index with listOffset; the group id picks the action. An id of -1 goes to super.
			int selected = menuItemId + listOffset;
			int menuGroupId = item.getGroupId();
			switch (menuGroupId) {
			case TYPE_RINGTONE_ITEM_ID:
				if (ringtoneEnabled) {
					setAsSound(selected, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case TYPE_NOTIFICATION_ITEM_ID:
				if (notificationEnabled) {
					setAsSound(selected, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case TYPE_ALARM_ITEM_ID:
				if (alarmEnabled) {
					setAsSound(selected, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares one chosen track's description as plain text.
			case TYPE_SHARE_ITEM_ID:
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem itm = playlist.getItem(selected);
						if (itm != null) {
							String userStatus = describeItem(itm);
							if (userStatus.length() == 0) {
								String defUserStatus = ActionBarHelper
										.getTitle(this, themeId);
								userStatus = getString(R.string.listening_to,
										defUserStatus);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, userStatus);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Stores the item and shows the metadata dialog; onPrepareDialog starts the actual
			// fetch.
			case TYPE_TRACK_INFO_ITEM_ID:
				if (playlist != null) {
					AudioItem a = playlist.getItem(selected);
					if (a != null) {
						a.getType().isLive();
						pendingTrack = a;
						showDialog(METADATA_DIALOG_ID);
					}
				}
				break;
			// Cache-and-play and cache-only differ only in the AUTOPLAY value and the last
			// download argument, true here and false below. Non-cacheable and live items are
			// skipped.
			case GROUP_CACHE_PLAY_ITEM_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selected);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getType().isLive()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.briritor.devlancar.barokah354.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case GROUP_CACHE_ONLY_ITEM_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selected);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getType().isLive()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.briritor.devlancar.barokah354.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			// Cancelling needs the cache service; there is no intent fallback.
			case GROUP_CACHE_NAME_ITEM_ID:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(selected);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case TYPE_PLAY_TRACK_ITEM_ID:
				playTrack(selected);
				break;
			case TYPE_GOTO_TRACK_ITEM_ID:
				playTrack(selected);
				break;
			// Pause and stop act only when the chosen row is the service's current track of this
			// playlist.
			case TYPE_PAUSE_TRACK_ITEM_ID:
				if (audioService != null && playlist != null) {
					boolean isSongPlaying = playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(selected);
					if (isSongPlaying) {
						// pause the selected item
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case TYPE_STOP_TRACK_ITEM_ID:
				if (audioService != null && playlist != null) {
					boolean isSongPlaying = playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(selected);
					if (isSongPlaying) {
						// stop the selected item
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case GROUP_CACHE_ITEM_ID:
				if (audioService != null && playlist != null) {
					boolean showUpdated;
					boolean isSongPlaying = playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(selected);
					// For the playing track, playback is rewound to 0 before its cache progress is
					// reset to 0. The rows are redrawn only if a reset was requested.
					if (isSongPlaying) {
						// stop the selected item
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackUri(selected), 0);
						}
						showUpdated = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getTrackUri(selected), 0);
						showUpdated = true;
					} else {
						showUpdated = false;
					}
					if (showUpdated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion goes through the cache service if present, else through a DELETE intent
			// with the item's url.
			case GROUP_CLEAR_FROM_CACHE_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selected);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							/*
							 * To delete the audio file, we pass the target's
							 * URL.
							 */
							Intent intent = new Intent(
									"com.briritor.devlancar.barokah354.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.briritor.devlancar.barokah354.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return super's answer directly rather than true.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	private int rotation = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls come from a stub; if inflation gives nothing the stub is hidden and
		// the button lookups below find nothing.
		ViewStub stub2 = (ViewStub) findViewById(R.id.music_controls);
		if (stub2 != null) {
			stub2.setLayoutResource(R.layout.music_controls);
			stub2.setInflatedId(android.view.View.NO_ID);
			View stubbed = stub2.inflate();
			if (stubbed == null) {
				stub2.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) stubbed
						.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A color that fails to parse leaves the title's default color.
						String color = "#e00404";
						int fontColor = ColorParser.parseColor(color);
						title.setTextColor(fontColor);
					} catch (IllegalArgumentException ignor) {
					}
				}
			}
		}

		// The buttons are cached here for updatePlayPauseButtons.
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

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffler = findViewById(R.id.indicator_shuffle_box);
		if (shuffler != null) {
			shuffler.setOnClickListener(this);
		}
		View repeater = findViewById(R.id.indicator_repeat_box);
		if (repeater != null) {
			repeater.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar abar = getSupportActionBar();
		if (abar != null) {
			ActionBarHelper.setDisplayOptions(abar, false,
					homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, abar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv); // context menu for the list

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio48773_background_image);
		}
		View view2 = findViewById(R.id.background_frosting);
		if (view2 != null) {
			view2.setBackgroundColor(0x7f333333);
		}

		boolean autoRefresh = false;
		boolean trackInfoDisplayed = false;
		// Restores the dialog and title state written by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			lastHtml = savedInstanceState.getString("LastBad7Html");
			String lastHtmlText = "got mLastBad7Html: " + lastHtml;

			pendingTrack = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A saved pending track means track info was being fetched, which blocks auto-refresh
			// below.
			if (pendingTrack != null) {
				trackInfoDisplayed = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

			trackInfoYear = savedInstanceState.getString("TrackInfoYear");

			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");

			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		pendingAutoPlay = false;
		/*
		 * Unless the playlist manager is already at work, either load the
		 * saved playlist (expandable playlists) or build it from resources.
		 */
		if (!Audio48773_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio48773_track_types, R.array.Audio48773_track_files);
			if (playlistExpandable) {
				// Auto-refresh applies only when no track info is shown or being fetched; it lets
				// the load accept a one-day-old saved playlist, else age 0 is sent.
				autoRefresh = !showingTrackInfo && !trackInfoDisplayed;
				needRefreshAction = true;
				long age = autoRefresh ? 86400000L : 0L;
				loadPlaylist(age);
			} else {
				// A non-expandable playlist is built and shown at once, with no manager round
				// trip.
				playlist = new PlaylistBuilder(this)
						.setId("Audio48773/playlist_396730_341420_48773")
						.setTracks(
								this,
								R.array.Audio48773_track_files,
								R.array.Audio48773_track_titles,
								R.array.Audio48773_track_descriptions,
								R.array.Audio48773_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(lv);
			}
		} else {
			// The manager is already busy: a fresh start recomputes the expandable flag, while a
			// recreation keeps the saved values. Only expanding, not loading, shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio48773_track_types, R.array.Audio48773_track_files);
				needRefreshAction = playlistExpandable;
			}
			boolean progressVisible = Audio48773_PlaylistManager
					.isExpanding(this);
			if (progressVisible) {
				showRefreshProgress();
			}
		}

		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		String title = null;

		// A menu appears only for a valid playlist index; each item's id is the row position,
		// which onContextItemSelected turns back into an index.
		int adjusted = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(adjusted)) {
			AudioItem aPlaylistItem = playlist.getItem(adjusted);
			if (aPlaylistItem != null) {
				title = aPlaylistItem.getTitle();
				menu.setHeaderTitle(title);

				// Add the Track Info menu item.
				menu.add(TYPE_TRACK_INFO_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also needs telephony, so devices without it never see it.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(TYPE_RINGTONE_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(TYPE_NOTIFICATION_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(TYPE_ALARM_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(TYPE_SHARE_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progress = null;
		switch (id) {

		case ABOUT_DIALOG_ID:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			View trackInfoLayout = inflater.inflate(
					R.layout.audio_track_info, null);

			// The layout is kept in trackInfoView so onPrepareDialog can fill it each time the
			// dialog opens.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoLayout)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener(this))
					.setOnCancelListener(new DialogCancelListener2(
							this)).create();
			trackInfoView = trackInfoLayout;
			break;
		case METADATA_DIALOG_ID:
			// An indeterminate progress dialog shown while track info loads; its cancel listener
			// handles abandoning the load.
			progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTrackLoadListener(
					this));
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/* Context menu group ids. */

	private static final int TYPE_RINGTONE_ITEM_ID = 1;

	private static final int TYPE_NOTIFICATION_ITEM_ID = 2;

	private static final int TYPE_ALARM_ITEM_ID = 3;

	private static final int TYPE_SHARE_ITEM_ID = 4;

	protected static final int TYPE_TRACK_INFO_ITEM_ID = 6;

	private static final int GROUP_CACHE_PLAY_ITEM_ID = 11;

	private static final int GROUP_CACHE_ONLY_ITEM_ID = 12;

	private static final int GROUP_CACHE_NAME_ITEM_ID = 13;

	private static final int TYPE_PLAY_TRACK_ITEM_ID = 14;

	private static final int TYPE_GOTO_TRACK_ITEM_ID = 15;

	private static final int TYPE_PAUSE_TRACK_ITEM_ID = 16;

	private static final int TYPE_STOP_TRACK_ITEM_ID = 17;

	private static final int GROUP_CACHE_ITEM_ID = 18;

	private static final int GROUP_CLEAR_FROM_CACHE_ID = 19;

	boolean autoRefresh = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built once, when the menu is created.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item
						.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					sap.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh action is kept only when needed; a spinner request made before this point is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	private boolean shareMenuEnabled = true;

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		AudioService srv = audioService;

		// Cancels a running track-info fetch and drops the service reference; the background
		// image's drawables are released.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrack = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Turns the row position into a playlist index; negative results are skipped.
		int adjusted = position + listOffset;
		if (adjusted >= 0) {
			playTrack(adjusted);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						Audio48773.this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		// The scroll position is saved first so updateList can restore it after the expansion
		// arrives.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		// Shuffle items leave result false, so ActionBarHelper and super are also offered them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items are handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService srv = audioService;
			}
			// This item always shows the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}

		// Items not consumed above go to ActionBarHelper, then to super.
		if (result || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			result = true;
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();

		// Saved on every pause so the scroll position and current track survive leaving the
		// screen.
		saveListState();

		retainingConfig = false;
	}

	/**
	 * Called just before a dialog is shown. Fills the track info dialog, or
	 * starts loading the track info for the metadata dialog.
	 * 
	 * @param id
	 *            The ID of the dialog being shown.
	 * @param dialog
	 *            The Dialog bringing itself forward from the background.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG_ID) {
			// Fills the dialog only while it is marked showing and its view exists. Each of
			// artist, album, year, SHOUTcast and description hides its heading, line and text when
			// empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						tv.setText(getString(R.string.track_has_no_title));
					} else {
						tv.setText(trackInfoTitle);
					}
				}

				/* Hide the artist rows when there is no artist. */
				View heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}

				/* Hide the album rows when there is no album. */
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}

				/* Hide the SHOUTcast rows when there is no SHOUTcast info. */
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null
						|| trackInfoShoutcast.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}

				/* Hide the description rows when there is no description. */
				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription == null
						|| trackInfoDescription.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						/*
						 * Adjust the scroll position after the description
						 * has been laid out.
						 */
						ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so the scroll runs after the description is laid out.
							sv.post(new ScrollToTopRunnable(
									this, sv));
						}
					}
				}
			}
		} else if (id == METADATA_DIALOG_ID) {
			AudioItem item = pendingTrack;
			if (item != null) {
				boolean isLive = item.getType().isLive();
				if (isLive) {
					String u = item.getUri();
					// Live items are fetched only when hasNewHtml reports new content; otherwise
					// empty metadata is posted at once, and setTrackInfo then shows only the item
					// title.
					boolean gotAllInfo = !hasNewHtml(u);
					if (!gotAllInfo) {
						pendingTrack = item;
						ServiceCallback fileHandler = new ServiceCallback(this,
								item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(
								fileHandler);
						pendingTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						TrackMetadata2 result = TrackMetadata2.empty();
						postTrackInfo(item, result);
					}
				} else {
					pendingTrack = item;
					TrackInfoCallback listener = new TrackInfoCallback(this,
							item);
					// Assets are opened through the asset manager; an IOException clears the
					// pending state and posts a reset runnable instead of a result.
					boolean isAsset = item.isAsset();
					if (isAsset) {
						MetadataRetrieverTask retrieverTask = new MetadataRetrieverTask(
								listener);
						pendingTask = retrieverTask;
						try {

							String url = item.getUri();
							// A playlist still loading gives no folder. Example: folder "music" with url
							// "a.mp3" opens asset "music/a.mp3"; an empty folder leaves the url as
							// it is.
							String relativePath = (playlist != null) ? playlist.getFolder() : null;
							if (relativePath != null && !"".equals(relativePath)) {
								url = relativePath + "/" + url;
							}
							AssetFileDescriptor afd = getAssets().openFd(url);

							retrieverTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new PlaybackResetRunnable(this,
										item));
							}
						}
					} else {
						// Items that are neither live nor assets are read by FileTask from their
						// uri.
						FileTask fileTask = new FileTask(listener);
						pendingTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (handler != null) {
					// With no pending track, nothing is fetched and TrackInfoErrorRunnable is posted
					// instead.
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	boolean hasNewHtml(String url) {

		// A url whose HTML has already been fetched has nothing new.
		boolean result = url != null && !url.equals(lastHtml);
		// Example: lastHtml "a" and url "b" gives true; url "a" gives false; a null url gives
		// false.
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Set the current shuffle mode checked item.
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				// Checks the submenu item that matches the stored shuffle mode.
				int selectedIndex = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem subItem = sub.findItem(selectedIndex);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		// Set the current repeat mode checked item.
		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				int selectedIndex;

				RepeatMode mode = getRepeatMode();
				// Any mode outside the three falls back to checking the off item.
				switch (mode) {
				case OFF:
					selectedIndex = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedIndex = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedIndex = R.id.repeat_mode_all;
					break;
				default:
					selectedIndex = R.id.repeat_mode_off;
					break;
				}

				MenuItem subItem = sub.findItem(selectedIndex);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: EXPANDED status expands again, SAVED reloads
		// accepting a one-day-old file, other statuses do nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio48773_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView view = getListView();
			view.onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		/* Remember that the configuration is being kept. */
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView view = getListView();
		// The list's own scroll state is saved alongside the activity preferences written in
		// onPause.
		listState = view.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog shows; otherwise the key is absent and
		// onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sview = trackInfoView.findViewById(R.id.scrollview);
			if (sview != null) {
				trackInfoScrollY = sview.getScrollY();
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

		ActionBar abar = getSupportActionBar();
		ActionBarHelper.refreshTheme(abar, themeId);

		sourceType = PodcastPreferences.getPlayerType(this);

		Intent intent;
		// Binds only once per start; bindRequested blocks a second bind before the connection
		// arrives. PLAYER_TYPE 0 marks the request as coming from the UI.
		if (!bound && !bindRequested) {
			bindRequested = true;
			intent = new Intent(
					"com.briritor.devlancar.barokah354.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE",
					0); // from UI
			bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when null; onStop unregisters and clears all three, so
		// each start and stop pair registers once.
		if (audioReceiver == null) {
			IntentFilter playerFilter = new IntentFilter(
					"com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
			playerFilter
					.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playerFilter
					.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
			playerFilter
					.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
			playerFilter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
			playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio48773$AudioServiceReceiver(
					this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, playerFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio48773$SetRingtoneReceiver(
					this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter
					.addAction("com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter
					.addAction("com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter
					.addAction("com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter
					.addAction("com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio48773$PlaylistManagerReceiver(
					this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistManagerFilter);
			}
		}

		// Refreshes the seek bar and buttons in case the service is already attached.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only when the manager isn't already saving or expanding.
		if (playlistExpandable) {
			if (!Audio48773_PlaylistManager
					.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds whenever bindService was called, even if the connection hasn't arrived yet.
		if (bound || bindRequested) {
			unbindService(serviceConnection);
			bound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are cleared and looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService srv = audioService;
	}

	void updateSeekBar() {

		// Looked up again on every call.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Disabled when no service is attached or it is playing another playlist.
			if (audioService == null || !isPlaylistActive()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The seek bar's range is the duration; a position or duration of -1 is shown
					// as 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						String name = audioService.getTrackTitle();
						setTrackTitle(name);
					}
					int currentTime = audioService.getPosition();
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						String positionText = TimeFormat.format(currentTime);
						setCurrentTime(positionText);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						String durationString = TimeFormat.format(duration);
						setTotalTime(durationString);
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Schedules progressTicker one second later, only while playing.
						seekBar.postDelayed(progressTicker, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on every call that enables the bar.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(
						this));

				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			}
		}
	}

	/**
	 * One runnable instance, so updateSeekBar posts the same object each time.
	 */
	final Runnable progressTicker = new ProgressUpdateRunnable2(
			this);

}
