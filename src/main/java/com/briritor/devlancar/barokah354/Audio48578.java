/*
 * A playlist screen that lists tracks from resource arrays and drives a bound AudioService through
 * start intents. A plain playlist is built at once in onCreate. An expandable one is loaded or
 * expanded by Audio48578_PlaylistManager, passed through that class's static playlist slot, and
 * announced by broadcasts to the playlist receiver. onStart binds the service and registers three
 * receivers that update the controls; onStop undoes this and saves the playlist. Shuffle and
 * repeat modes are stored in shared preferences and copied into both the activity's and the
 * service's playlist. Track info moves from a context-menu pick into pendingItem, then through a
 * progress dialog whose preparation starts a fetch task, and finally into the trackInfo fields
 * shown by the info dialog.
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

public class Audio48578 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the "button_grid" key.
	 */
	private static HomeAsUpChecker buttonGrid = new HomeAsUpChecker();
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getThemeId only while it
	 * is -1, and it is later passed to refreshTheme and to the share-text fallback title.
	 */
	int themeIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Package-visible so the playlist receiver can replace it. It is null until onCreate builds it
	 * or a load or expansion broadcast delivers one.
	 */
	Playlist playlist;
	private Audio48578CacheRefreshTask trackInfoTask;
	/**
	 * All three receivers are created and registered in onStart only while null, then unregistered
	 * and reset to null in onStop, so null means not registered.
	 */
	private Audio48578$PlaylistManagerReceiver playlistReceiver;
	private Audio48578$AudioServiceReceiver audioReceiver;
	private Audio48578$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Keys inside the named AUDIO_ACTIVITY_PREFERENCES file. That file is separate from the
	 * getPreferences file that holds the list position and the player state.
	 */
	private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";
	private final static String AUDIO_ACTIVITY_PREFERENCES = "com.briritor.devlancar.barokah354.AudioActivity";
	/**
	 * Context-menu group ids. onContextItemSelected switches on the group, while the item id
	 * carries the list position of the row.
	 */
	private static final int SET_RINGTONE = 1;
	private static final int SET_NOTIFICATION_SOUND = 2;
	private static final int SET_ALARM_SOUND = 3;
	private static final int SHARE = 4;
	private static final int TRACK_INFO = 6;
	private static final int DOWNLOAD_PLAY = 11;
	private static final int DOWNLOAD_ONLY = 12;
	private static final int UNLOCK_BUFFER_FILE = 13;
	private static final int PLAY_ITEM = 14;
	private static final int PLAY_ITEM_UNSHUFFLED = 15;
	private static final int MOVE_UP = 16;
	private static final int MOVE_DOWN = 17;
	private static final int PLAY_LAST = 18;
	private static final int DELETE_FROM_SD = 19;
	static boolean sFirstLaunch = true;
	/**
	 * Bound to the looper of the thread that constructs the activity; track-info results and
	 * errors are posted through it.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Added to each list position to get a playlist index; with an offset of 0, row 3 is playlist
	 * track 3.
	 */
	private int listOffset;
	/**
	 * Created once by showToast and reused, so a new message replaces the text of the visible
	 * toast instead of queueing another.
	 */
	private Toast toast = null;
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * The track-info fields are filled by setTrackInfo or restored in onCreate, and read by
	 * onPrepareDialog; an empty value hides that section of the dialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Layout inflated for the track-info dialog; onPrepareDialog fills its children and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * ListView state saved in onSaveInstanceState and restored once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in each onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The running metadata task. showTrackInfo drops the reference and onDestroy cancels it.
	 */
	TrackInfoTask infoTask;

	/**
	 * Builds the "listening to" text for an item.
	 * 
	 * @param item
	 * @return the formatted text, never null
	 */
	private String describeItem(AudioItem item)
	{
		String result;

		if (item != null)
		{
			result = item.getTitle();

			// An untitled item falls back to its URI. Both branches of the test below leave the
			// URI when it is non-empty and "" otherwise.
			if (result == null || result.length() <= 0)
			{
				result = item.getUri();

				if (result != null && result.length() > 0)
					result = item.getUri();
				else
					result = "";
			}
			else
			{
				String artists = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtists = (artists != null && artists.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				// Each present field goes into the parentheses, joined by ", ". For title "Song",
				// artist "A", no album and year "1999" the result is "Song (A, 1999)".
				if (hasArtists || hasAlbum || hasYear)
				{
					String itemInfo;

					itemInfo = result + " (";

					if (hasArtists)
					{
						itemInfo += artists;

						if (hasAlbum)
							itemInfo += ", " + album;

						if (hasYear)
							itemInfo += ", " + year;
					}
					else if (hasAlbum)
					{
						itemInfo += album;

						if (hasYear)
							itemInfo += ", " + year;
					}
					else if (hasYear)
					{
						itemInfo += year;
					}

					itemInfo += ")";

					result = itemInfo;
				}

				// Remote items also get their URI, after a space, so "Song (A)" becomes "Song (A)
				// " followed by the URI.
				if (item.isRemote())
				{
					if (result.length() > 0)
						result += " ";

					result += item.getUri();
				}
			}
		}
		else
		{
			result = "";
		}

		// The result, which may be "", is always wrapped in the listening_to format, so the method
		// never returns null.
		result = getString(R.string.listening_to, result);
		return result;
	}

	/**
	 * Checks, in this order, mounted external storage, a playlist, a valid index, a non-live track
	 * and, for ringtones, a phone radio. Each failure shows its own toast. On success it passes
	 * the item, playlist folder and sound type to SetRingtoneService, whose outcome arrives as
	 * broadcasts to the ringtone receiver.
	 */
	private void setAsSound(int trackIndex, int soundType)
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item;

				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				else
					item = null;

				if (item != null)
				{
					if (item.getType().isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(soundType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneRadio() && soundType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Package-visible so the playback connection and receivers can reach it. It is null until a
	 * connection supplies it and is cleared in onDestroy.
	 */
	AudioService audioService;
	boolean serviceBound;
	/**
	 * When null, cache actions fall back to sending intents to AudioCacheService, and isCached
	 * returns false.
	 */
	AudioCacheService cacheService;

	/**
	 * Starts the playlist manager's LOAD action for the JSON playlist file. maxAge is in
	 * milliseconds, and the result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the
	 * latter leading to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent;

		intent = new Intent("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.action.LOAD", null, this, Audio48578_PlaylistManager.class);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48578_playlist.json");
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then scrolls
	 * to the index and pixel offset that savePlaylistState stored, which default to 0 and 0.
	 */
	void setupList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter;

				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48578);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				int index = prefs.getInt(AUDIO_LIST_INDEX, 0);
				int offset = prefs.getInt(AUDIO_LIST_TOP, 0);
				// The position is applied to getListView(), not the listView argument, and needs
				// the adapter set just above.
				getListView().setSelectionFromTop(index, offset);
			}

			// One-shot auto-start from track 0 when the service is stopped, or paused on a different
			// playlist. The flag is cleared so later reloads do not restart playback.
			if (needsReload && playlist != null && audioService != null)
			{
				// isSamePlaylist decides whether a paused service is on this playlist. Only
				// stopped, or paused elsewhere, leads to auto-play.
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !same))
				{
					playTrack(0);
				}

				needsReload = false;
			}
		}
	}

	/**
	 * Fills the trackInfo fields that onPrepareDialog shows. item must be non-null because its
	 * title and description are always read. Artist, album and year are always reset to "", so
	 * those dialog sections stay hidden.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata2 metadata)
	{
		// TrackMetadata2.empty() is compared by reference, so only that exact instance counts as
		// "no metadata".
		if (metadata != null && metadata != TrackMetadata2.empty())
		{
			String newline = System.getProperty("line.separator");

			// A song title is appended after two line separators, so "Station" with song "Tune"
			// becomes "Station", a blank line, then "Tune".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();

			// Five lines: online/offline from a non-zero stream status, current and unique
			// listeners, peak, maximum and bitrate, joined by the platform line separator.
			trackInfoShoutcast = new StringBuilder()
			        .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
			                : getString(R.string.metadata_status_offline))
			        .append(newline)
			        .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
			                Integer.valueOf(metadata.getUniqueListeners())))
			        .append(newline)
			        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
			        .append(newline)
			        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
			        .append(newline)
			        .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
			        .toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clearing pendingItem here stops onSaveInstanceState from saving the item as still pending.
	 * Showing the result is left to a runnable posted on the main handler.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata2 metadata)
	{
		infoTask = null;
		pendingItem = null;

		if (mainHandler != null)
		{
			mainHandler.post(new Audio48578PlayTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (indicator != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the activity's playlist and, when there is one, on the service's playlist.
	 * It then updates the indicator, stores the mode name for getPlaylistMode, and shows the toast
	 * only when it is non-empty; the options menu passes null to change the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast)
	{
		Playlist servicePlaylist = null;

		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);

			// Switching to SHUFFLE reshuffles right away; switching to SEQUENTIAL only records the
			// mode.
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}

		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();

		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE)
			{
				// The service copy is reshuffled only when hasSameOrder reports that its order
				// differs from the activity's playlist, or when the activity has no playlist.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
					servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE_PREFERENCE, mode.name());
				// commit writes synchronously, so an immediate getPlaylistMode sees the new value.
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Unknown modes show the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicator != null)
		{
			switch (mode)
			{
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Repeat mode goes to the service itself and to the activity's playlist, not to the service's
	 * playlist. It is stored by name and a non-empty toast is shown, the same as for the shuffle
	 * mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);

		if (playlist != null)
			playlist.setRepeatMode(mode);

		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(REPEAT_MODE_PREFERENCE, mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * The connection object is also used by onStop to unbind and by playTrack to bind again.
	 */
	private ServiceConnection playerConnection = new Audio48578PlaybackConnection(this);
	/**
	 * isServiceBound and bindRequested together stop onStart and playTrack from binding twice.
	 * onStop clears both whenever either is set.
	 */
	boolean isServiceBound = false;
	private boolean bindRequested = false;
	private ServiceConnection cacheConnection = new Audio48578CacheConnection(this);
	/**
	 * Each flag gates both adding the matching context-menu entry and acting on it; all start
	 * enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Package-visible so the receivers can start and stop it on state changes.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new Audio48578BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second later by updateControls while the service is playing.
	 */
	Runnable positionUpdater = new Audio48578ProgressUpdater(this);
	private TextView totalTimeView;
	/**
	 * Looked up again by updateControls and cleared in onStop, so holders must check it for null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	PlaylistExpandTask pendingLoad;
	/**
	 * One-shot request for setupList to start track 0; onCreate resets it to false.
	 */
	boolean needsReload;
	/**
	 * Item whose track info is being fetched. It is saved across recreation, and a restored
	 * non-null value makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem pendingItem;
	boolean showingTrackInfo;
	/**
	 * Last URI compared by isDifferentHtml; a live item is fetched again only when its URI differs
	 * from this one.
	 */
	volatile String lastHtml;
	boolean pendingRefresh = false;

	/**
	 * The refresh action item, or null before the menu exists or when refresh is removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it once
	 * refreshItem is set.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the options menu keeps the refresh item.
	 */
	private boolean needRefresh;
	private boolean playlistExpandable;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label and throws for any other value. setAsSound only
	 * ever passes the three handled types.
	 */
	private String typeLabel(int soundType)
	{
		String result;

		switch (soundType)
		{
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return result;
	}

	/**
	 * The view lookup is cached after the first successful find.
	 */
	private void setTotalTime(String timeText)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);

		if (totalTimeView != null)
			totalTimeView.setText(timeText);
	}

	final void setCurrentTime(String timeText)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * Builds an empty playlist carrying only the id, source, modes and owner, and stores it in the
	 * manager's static slot. It then sends EXPAND with the resource array ids and asks the manager
	 * to save the result. The expanded playlist comes back through PLAYLIST_EXPANDED, and the
	 * spinner shown here is hidden there or on ERROR_EXPANDING.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio48578_PlaylistManager.class);
		Playlist newPlaylist;
		// The id matches the one onCreate gives the playlist built from resources.
		newPlaylist = new PlaylistBuilder(this)
				.setId("Audio48578/playlist_396730_341420_48578")
		        .setSource(PlaylistSource.AUTOMATIC)
		        .setPlaylistMode(getPlaylistMode())
		        .setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
		        .build();

		if (newPlaylist != null)
		{
			Audio48578_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48578_track_files);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48578_track_titles);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio48578_track_descriptions);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48578_track_types);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48578_playlist.json");
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// If nothing could be built, the list is rebound to whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}

	String statusText;
	private static final String STATUS_TEXT_EXTRA = "StatusText";

	/**
	 * statusText also holds the title. The receivers compare it with the no_track string, and it
	 * survives recreation through the saved state.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * The stored preference wins and defaults to OFF when absent. valueOf throws on a stored name
	 * that is not a RepeatMode constant. The playlist-then-service fallback applies only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

		if (prefs != null)
			result = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));

		if (result == null)
		{
			if (playlist != null)
				result = playlist.getRepeatMode();
			else if (audioService != null)
				result = audioService.getRepeatMode();
			else
				result = RepeatMode.OFF;
		}

		return result;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and the same fallback chain.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode result = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

		if (prefs != null)
		{
			String mode;

			mode = prefs.getString(PLAYLIST_MODE_PREFERENCE, PlaylistMode.SEQUENTIAL.name());
			result = PlaylistMode.valueOf(mode);
		}

		if (result == null)
		{
			if (playlist != null)
				result = playlist.getPlaylistMode();
			else if (audioService != null)
				result = audioService.getPlaylistMode();
			else
				result = PlaylistMode.SEQUENTIAL;
		}

		return result;
	}

	private static final String AUDIO_LIST_TOP = "listTop";
	private static final String AUDIO_LIST_INDEX = "listIndex";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String PLAYER_STATE_KEY = "playerState";

	/**
	 * Stores the first visible row and its top pixel offset for setupList, plus the playlist's
	 * player state and current index. A list scrolled so row 5 sits 20 pixels above the top stores
	 * 5 and -20, and setupList later calls setSelectionFromTop(5, -20).
	 */
	private void savePlaylistState()
	{
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View topItem = getListView().getChildAt(0);
		// With no child views, as in an empty list, the offset is 0.
		int top = (topItem == null) ? 0 : topItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putInt(AUDIO_LIST_INDEX, firstVisiblePosition);
				editor.putInt(AUDIO_LIST_TOP, top);

				if (playlist != null)
				{
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and the service holds this activity's playlist, so a true
	 * result also guarantees audioService is non-null.
	 */
	final boolean isServicePlayingHere()
	{
		boolean result = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		return result;
	}

	/**
	 * Asks the cache service for the file path of the URI and checks that the file exists; no
	 * service or an empty URI gives false.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * A missing TelephonyManager counts as having a phone radio.
	 */
	private boolean hasPhoneRadio()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The share text comes first from the service's current track title, skipping the no_track
	 * placeholder, plus the URI for remote items. Without a service track it comes from the
	 * playlist's current item, and as a last resort from the action bar title.
	 */
	private Intent createShareIntent()
	{
		String text = "";

		if (audioService != null && audioService.hasTrack())
		{
			String title;

			title = audioService.getTrackTitle();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, title);

			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null && currentItem.isRemote())
			{
				if (text.length() > 0)
					text += " ";

				text += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = describeItem(playlist.getCurrentItem());
		}

		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));

		Intent share;

		share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		return share;
	}

	/**
	 * Before the menu exists there is no refreshItem, so the request is remembered in
	 * progressPending.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);

		progressPending = false;
	}

	/**
	 * Enables the seek bar only when the service plays this playlist. It then copies the duration,
	 * position and times, and schedules the position updater when playing. The seek bar is found
	 * again on each call because onStop clears it, and a new seek listener is attached each time.
	 */
	final void updateControls()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			if (audioService != null && isServicePlayingHere())
			{
				seekBar.setEnabled(true);

				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());

					// The title is set only while trackTitleView is null, that is before the first
					// lookup or after playTrack or onStop clear it; otherwise the broadcast-driven
					// title stays.
					if (trackTitleView == null)
						setTrackTitle(audioService.getTrackTitle());

					int progress = audioService.getPosition();

					// A position of -1 means none is known and shows 0:00, and a duration of -1 is
					// handled the same way below.
					if (progress != -1)
					{
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormat.format(progress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1)
						setTotalTime(TimeFormat.format(duration));
					else
						setTotalTime("0:00");

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new Audio48578SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is stored in the manager's static slot before the SAVE intent is sent, because
	 * the manager reads it from there.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.action.SAVE", null, this, Audio48578_PlaylistManager.class);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48578_playlist.json");
		Audio48578_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and player state where it belongs to the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();

			if (current != null)
			{
				// Playlist.prepareComparison() is called before the equals check below.
				Playlist.prepareComparison();

				// The comparison is against the activity's playlist field, which the playlist
				// receiver has already set to newPlaylist. When the service holds a different
				// playlist, hand-over stops here and the service keeps its own.
				if (!current.equals(playlist))
				{
					if (!current.isSamePlaylist(newPlaylist))
						return;

					int startIndex = current.getCurrentIndex();

					// The service playlist's index is kept if its item still matches the service's
					// current item. Otherwise the item is searched in the new playlist, first as
					// an item and then by URI. A service on track 4 whose item matches gives index
					// 4.
					if (startIndex == -1 || !AudioItem.isSameItem(current.getItem(startIndex), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();

						if (item != null)
						{
							startIndex = newPlaylist.indexOf(item);

							if (startIndex == -1)
								startIndex = newPlaylist.indexOfUri(item.getUri());
						}
						else
							startIndex = -1;
					}

					// An index that was not found, -1, is not applied, so the new playlist keeps
					// its own current index.
					if (newPlaylist.isValidIndex(startIndex))
						newPlaylist.setCurrentIndex(startIndex);
				}

				// The service state is copied whenever the service already had a playlist, even
				// when no index was carried over.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before super.onBackPressed, while the activity is still in the foreground.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The playlist is pushed and committed before the play intent, which carries
					// the current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent intent;
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isServicePlayingHere())
				{
					// When the service is on another playlist, prev and next only move the local
					// cursor and redraw the list, without starting playback.
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						ListAdapter adapter = getListAdapter();
						BaseAdapter baseAdapter = (BaseAdapter) adapter;

						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isServicePlayingHere())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						ListAdapter adapter = getListAdapter();
						BaseAdapter baseAdapter = (BaseAdapter) adapter;

						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlaylistMode currentMode;

				// Toggles between SEQUENTIAL and SHUFFLE and announces the change with a toast.
				currentMode = getPlaylistMode();

				if (currentMode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();

				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, and the group picks the
	 * action. An id of -1 and unknown groups go to super. Every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result;
		int itemId = item.getItemId();

		if (itemId != -1)
		{
			int groupId = item.getGroupId();
			int trackIndex = itemId + listOffset;

			switch (groupId)
			{
				case UNLOCK_BUFFER_FILE:
				{
					if (playlist != null)
					{
						if (cacheService != null)
						{
							AudioItem audioItem = playlist.getItem(trackIndex);

							if (audioItem != null)
								cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

				case DELETE_FROM_SD:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);

						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteCachedFile(audioItem.getUri());
							}
							else
							{
								Intent deleteIntent;

								deleteIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
				}
				break;

				case PLAY_LAST:
				{
					// If the row is the service's current track, the service rewinds to 0 without
					// auto-play. In every case where a cache service exists, the cached progress
					// for that URI is reset to 0. The list is redrawn only when something changed.
					boolean touched = false;

					if (audioService != null)
					{
						if (playlist != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
							{
								if (playlist.isCurrentIndex(trackIndex))
								{
									audioService.commitPlaylist();
									audioService.setAutoPlay(false);
									audioService.seekTo(0);
									touched = true;

									if (cacheService != null)
									{
										cacheService.setProgress(playlist.getTrackUri(trackIndex), 0);
									}
								}
							}

							if (!touched && cacheService != null)
							{
								cacheService.setProgress(playlist.getTrackUri(trackIndex), 0);
								touched = true;
							}

							if (touched)
							{
								ListAdapter adapter = getListAdapter();
								BaseAdapter baseAdapter = (BaseAdapter) adapter;

								if (baseAdapter != null)
								{
									baseAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
				break;

				case MOVE_DOWN:
				{
					if (audioService != null)
					{
						if (playlist != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
							{
								// For the service's current track only, MOVE_DOWN sends a stop and
								// MOVE_UP below sends a pause, both after turning auto-play off.
								if (playlist.isCurrentIndex(trackIndex))
								{
									audioService.commitPlaylist();
									audioService.setAutoPlay(false);
									Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
									startService(intent);
								}
							}
						}
					}
				}
				break;

				case MOVE_UP:
				{
					if (audioService != null)
					{
						if (playlist != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
							{
								if (playlist.isCurrentIndex(trackIndex))
								{
									audioService.commitPlaylist();
									audioService.setAutoPlay(false);
									Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
									startService(intent);
								}
							}
						}
					}
				}
				break;

				case DOWNLOAD_ONLY:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);

						// Only cacheable, non-live items are downloaded. DOWNLOAD_ONLY and
						// DOWNLOAD_PLAY differ only in the last argument and in the AUTOPLAY extra
						// of the fallback intent.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLive())
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, false);
							}
							else
							{
								Intent downloadIntent;

								downloadIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				case DOWNLOAD_PLAY:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);

						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLive())
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, true);
							}
							else
							{
								Intent downloadIntent;

								downloadIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				case SHARE:
				{
					// An empty description falls back to the action bar title, matching
					// createShareIntent.
					if (shareEnabled)
					{
						Intent share = null;

						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(trackIndex);

							if (audioItem != null)
							{
								String text = describeItem(audioItem);

								if (text.length() == 0)
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));

								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (share != null)
							startActivity(share);
					}
				}
				break;

				case SET_ALARM_SOUND:
				{
					if (alarmEnabled)
						setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

				case SET_NOTIFICATION_SOUND:
				{
					if (notificationEnabled)
						setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

				case SET_RINGTONE:
				{
					if (ringtoneEnabled)
						setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

				case TRACK_INFO:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);

						if (audioItem != null)
						{
							audioItem.getType().isLive();
							// Only the pending item is recorded here; the fetch itself starts when
							// onPrepareDialog prepares the progress dialog.
							pendingItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				break;

				case Audio48578.PLAY_ITEM:
				{
					playTrack(trackIndex);
				}
				break;

				// PLAY_ITEM_UNSHUFFLED takes the same playTrack path as PLAY_ITEM.
				case Audio48578.PLAY_ITEM_UNSHUFFLED:
				{
					playTrack(trackIndex);
				}
				break;

				default:
				{
					return super.onContextItemSelected(item);
				}
			}

			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	private ImageView backgroundImage;
	private int rotation = -1;

	/**
	 * Wires the controls and theme, restores the track-info and refresh state, then picks the
	 * playlist source. When the manager is already loading or expanding, only the spinner state is
	 * restored. An expandable playlist is loaded in the background. Otherwise a playlist is built
	 * from the resource arrays at once and bound to the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		boolean hasStub = controlsStub != null;

		if (hasStub)
		{
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own id rather than taking the
			// stub's.
			controlsStub.setInflatedId(-1);
			View stubContents = controlsStub.inflate();

			if (stubContents == null)
				controlsStub.setVisibility(View.GONE);
			else
			{
				TextView actionButton = (TextView) stubContents.findViewById(R.id.track_title);

				if (actionButton != null)
				{
					// A colour string that ColorParser rejects leaves the title in its default
					// colour.
					try
					{
						actionButton.setTextColor(ColorParser.parseColor("#eb0000"));
					}
					catch (IllegalArgumentException iae)
					{
					}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton) findViewById(R.id.prev);

		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.next);

		if (button != null)
			button.setOnClickListener(this);

		View indicator = findViewById(R.id.indicator_shuffle_box);

		if (indicator != null)
			indicator.setOnClickListener(this);

		indicator = findViewById(R.id.indicator_repeat_box);

		if (indicator != null)
			indicator.setOnClickListener(this);

		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeId(this);

		ActionBar bar = getSupportActionBar();

		if (bar != null)
		{
			ActionBarHelper.setDisplayOptions(bar, false, buttonGrid.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio48578_background_image);
		}

		View v = findViewById(R.id.background_frosting);

		// Semi-transparent dark grey (0x7F333333)
		if (v != null)
			v.setBackgroundColor(2134061875);

		boolean shouldBeStopped;

		shouldBeStopped = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A pending track-info item means the playlist is loaded below with a max age of 0.
			shouldBeStopped = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_EXTRA);

			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		needsReload = false;

		if (Audio48578_PlaylistManager.isLoadingOrExpanding(this))
		{
			// After recreation, needRefresh and playlistExpandable come from the bundle; they are
			// computed here only on a fresh start.
			if (savedInstanceState == null)
				needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio48578_track_types, R.array.Audio48578_track_files);

			if (Audio48578_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio48578_track_types, R.array.Audio48578_track_files);

			if (playlistExpandable)
			{
				needRefresh = true;
				// The max age is 0 while track info is shown or pending, and 24 × 60 × 60 × 1000 =
				// 86,400,000 ms otherwise.
				loadPlaylist((showingTrackInfo || shouldBeStopped) ? 0 : (24 * 60 * 60 * 1000));
			}
			else
			{
				playlist = new PlaylistBuilder(this)
						.setId("Audio48578/playlist_396730_341420_48578")
						.setTracks(this, R.array.Audio48578_track_files, R.array.Audio48578_track_titles, R.array.Audio48578_track_descriptions,
								R.array.Audio48578_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				setupList(listView);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)
		{
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The stored item id is the raw list position, and listOffset is added again when the item
		// is selected.
		int selectedIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(selectedIndex))
		{
			AudioItem item = playlist.getItem(selectedIndex);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry uses the same phone-radio check as setAsSound.
			if (ringtoneEnabled && hasPhoneRadio())
				menu.add(SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);

			if (notificationEnabled)
				menu.add(SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);

			if (alarmEnabled)
				menu.add(SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareEnabled)
				menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		Context context;
		LayoutInflater factory;
		View layout;

		switch (id)
		{
			case DIALOG_ABOUT:
				{
					dialog = AboutDialog.createAboutDialog(this);
				}
				break;

			case DIALOG_TRACK_INFO:
				{
					context = this;
					factory = LayoutInflater.from(context);
					layout = factory.inflate(R.layout.audio_track_info, null);
					// The inflated layout is kept so onPrepareDialog can fill it each time the
					// dialog is shown.
					trackInfoView = layout;
					dialog = new AlertDialog.Builder(context).setTitle(R.string.track_info_dialog_title).setView(layout)
					        .setPositiveButton(android.R.string.ok, new Audio48578DismissClickListener(this))
					        .setOnCancelListener(new Audio48578DismissCancelListener(this)).create();
				}
				break;

			case DIALOG_GETTING_TRACK_INFO:
				{
					ProgressDialog progressDialog;

					progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new Audio48578CancelTaskListener(this));
				}
				break;

			default:
				{
					dialog = super.onCreateDialog(id);
				}
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built when the menu is created, so it reflects the
		// track at that time.
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				ShareActionProvider share;

				share = (ShareActionProvider) shareItem.getActionProvider();

				if (share != null)
				{
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		MenuItem item;

		// The refresh item is kept only when needRefresh is set, and a spinner requested earlier
		// is replayed on it.
		if (needRefresh)
		{
			item = menu.findItem(R.id.refresh);
			refreshItem = item;

			if (progressPending)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		// Cancels any running metadata fetch and drops the background image drawables.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = position + listOffset;

		// Negative indices are ignored, but super.onListItemClick still runs.
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		int itemId;

		itemId = item.getItemId();
		result = false;

		if (itemId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}

			result = true;
		}
		else if (itemId == R.id.refresh)
		{
			// The list position is saved first so that setupList can restore it after the
			// expansion.
			savePlaylistState();
			expandPlaylist();
			result = true;
		}
		else if (itemId == R.id.share)
		{
			startActivity(createShareIntent());
			result = true;
		}
		else if (itemId == R.id.shuffle_mode_on)
		{
			// The shuffle items leave result false, so they also reach
			// ActionBarHelper.handleMenuItem and super.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		else if (itemId == R.id.shuffle_mode_off)
		{
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if (itemId == R.id.repeat_mode_off)
		{
			// Repeat items are handled only when a playlist exists; otherwise they fall through to
			// the helper and super.
			if (playlist != null)
			{
				result = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
		}
		else if (itemId == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				result = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
		}
		else if (itemId == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				result = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
		}
		else if (itemId == R.id.goto_current_track)
		{
			if (playlist != null)
			{
				AudioService service = audioService;
			}

			// This item always shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		}

		if (!result)
		{
			result = ActionBarHelper.handleMenuItem(this, item);

			if (!result)
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaylistState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		TextView textView;
		View view;
		View line;

		if (id == DIALOG_TRACK_INFO)
		{
			// Each section is filled when its text is non-empty; otherwise its heading, divider
			// line and text are all hidden.
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					textView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (textView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							textView.setText(trackInfoTitle);
						else
							textView.setText(getString(R.string.track_has_no_title));
					}

					view = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollview;

							scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if (scrollview != null)
							{
								// Scrolling is posted so that it runs after the dialog has laid
								// out the new text.
								scrollview.post(new Audio48578ScrollToPositionTask(this, scrollview));
							}
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			AudioItem audioItem;

			audioItem = pendingItem;

			if (audioItem != null)
			{
				if (audioItem.getType().isLive())
				{
					// A live item is fetched again only when its URI differs from lastHtml;
					// otherwise the dialog is shown with empty metadata.
					if (isDifferentHtml(audioItem.getUri()))
					{
						pendingItem = audioItem;
						com.briritor.devlancar.barokah354.Audio48578ItemListener listener = new com.briritor.devlancar.barokah354.Audio48578ItemListener(this, audioItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						infoTask = fetchTask;
						fetchTask.execute(audioItem.getUri());
					}
					else
						showTrackInfo(audioItem, TrackMetadata2.empty());
				}
				else
				{
					pendingItem = audioItem;
					TrackInfoCallback4 callback = new Audio48578TrackInfoCallback(this, audioItem);

					if (audioItem.isAsset())
					{
						infoTask = new MetadataRetrieverTask(callback);

						try
						{
							String mediaFile;
							String playlistFolder;

							mediaFile = audioItem.getUri();
							playlistFolder = (playlist != null) ? playlist.getFolder() : null;

							// Asset paths are prefixed with the playlist folder, so folder "audio"
							// and URI "a.mp3" open "audio/a.mp3".
							if (playlistFolder != null && !"".equals(playlistFolder))
								mediaFile = playlistFolder + "/" + mediaFile;

							((MetadataRetrieverTask) infoTask).execute(getAssets().openFd(mediaFile));
						}
						catch (IOException e)
						{
							// A missing asset clears the task and pending item, and then posts the
							// track info without metadata.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;

							if (mainHandler != null)
								mainHandler.post(new Audio48578ShowTrackInfoTask(this, audioItem));
						}
					}
					else
					{
						FileTask fileTask = new FileTask(callback);
						infoTask = fileTask;
						fileTask.execute(audioItem.getUri());
					}
				}
			}
			else
			{
				// With no pending item, for example after a restore without one, an error task is
				// posted.
				if (mainHandler != null)
				{
					mainHandler.post(new Audio48578TrackInfoErrorTask(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; an unknown repeat
	 * mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result;

		MenuItem item = menu.findItem(R.id.shuffle_mode);
		int resId;

		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();

			if (submenu != null)
			{
				PlaylistMode mode = getPlaylistMode();
				resId = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(resId);

				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();

			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();

				switch (mode)
				{
					case OFF:
						resId = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						resId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						resId = R.id.repeat_mode_all;
						break;

					default:
						resId = R.id.repeat_mode_off;
						break;
				}

				item = submenu.findItem(resId);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * A null URI counts as not different.
	 */
	boolean isDifferentHtml(String html)
	{
		boolean result;

		result = html != null && !html.equals(lastHtml);
		return result;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed: an EXPANDED status expands again, SAVED reloads
		// with a 24-hour max age, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status;
			status = Audio48578_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The list state restored in onRestoreInstanceState is applied here and applied only once.
		if (listState != null)
		{
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Object result;

		retainingConfig = true;
		result = super.onRetainNonConfigurationInstance();
		return result;
	}

	private static final String LAST_BAD7_HTML = "LastBad7Html";

	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null)
		{
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}

		outState.putString(LAST_BAD7_HTML, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

		// The scroll position is stored only while the info dialog is showing; the other fields
		// are always saved.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefresh);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT_EXTRA, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBar bar = getSupportActionBar();
		ActionBarHelper.refreshTheme(bar, themeIndex);
		playerMode = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first connection is still pending.
		if (!isServiceBound && !bindRequested)
		{
			Intent serviceIntent;

			bindRequested = true;
			// The bind intent carries the START action and a player type of 0.
			serviceIntent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null)
		{
			IntentFilter filter;

			filter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
			filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio48578$AudioServiceReceiver(this);

			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio48578$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.briritor.devlancar.barokah354.Audio48578.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio48578$PlaylistManagerReceiver(
					this);

			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Controls are refreshed only after the receivers are registered.
		updateControls();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves only when the manager is not already saving or expanding.
		if (playlistExpandable && !Audio48578_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinds when bound or a bind is pending; clearing bindRequested lets the next onStart bind again.
		if (isServiceBound || bindRequested)
		{
			unbindService(playerConnection);
			isServiceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are cleared so updateControls and setTrackTitle look them up again
		// after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Moves the playlist cursor first, then, if the adapter has a row at that index and a service
	 * exists, pushes the playlist and sends a play intent with auto-play off. The same intent is
	 * used to bind when the activity is not yet bound; otherwise the controls are refreshed
	 * straight away.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		if (getListAdapter().getItem(index) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setAutoPlay(false);
			Intent intent;
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the title view lets the next updateControls set the title of the new track.
			trackTitleView = null;

			if (!isServiceBound)
			{
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateControls();
		}
	}

	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean reallyPlayingHere;

		// The pause button shows only when playing and the service holds this playlist; otherwise
		// the play button shows.
		reallyPlayingHere = isPlaying && isServicePlayingHere();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
		{
			if (reallyPlayingHere)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
		{
			if (reallyPlayingHere)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
}
