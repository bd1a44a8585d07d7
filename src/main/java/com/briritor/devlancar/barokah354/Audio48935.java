/*
 * Shows a playlist of audio tracks as a list and drives playback by sending intents to a bound
 * AudioService, using an AudioCacheService, when one is set, for downloads and saved positions.
 * onStart binds to the service and registers three receivers that call back into this activity to
 * update the seek bar, title and buttons; onStop undoes this and saves an expandable playlist. The
 * playlist is either built at once from resource arrays or, when expandable, loaded or expanded by
 * Audio48935_PlaylistManager, which hands it back through a static current playlist and a
 * broadcast. Shuffle and repeat modes persist in shared preferences and are pushed to both the
 * local and the service's playlist. Track info is fetched by background tasks started in
 * onPrepareDialog, and showTrackInfo posts the display work to the handler.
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
 * Activity that displays the audio playlist items as a list, and provides UI controls to control
 * audio playback.
 */
public class Audio48935 extends SherlockListActivity implements View.OnClickListener {
	static boolean enabled = true;
	/**
	 * Decides in onCreate whether the action bar shows the home-as-up affordance.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	private PlayerCacheSyncTask infoTask;
	TrackInfoTask loadTask;
	/**
	 * Prefix of the playlist file name, which becomes Audio48935_playlist.json for load, expand
	 * and save requests.
	 */
	private static final String RESOURCE_ROOT = "Audio48935";
	/**
	 * Shared-preferences file holding PLAYLIST_MODE and REPEAT_MODE; the list position goes to the
	 * activity's own getPreferences file instead.
	 */
	private static final String PREFERENCES_FILE = "com.briritor.devlancar.barokah354.AudioActivity";
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context menu constants are used as menu group ids; the item id of each entry carries the
	 * list row position instead.
	 */
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_SELECT_AS_RINGTONE = 1;
	private static final int CONTEXT_MENU_SELECT_AS_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_SELECT_AS_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_NO_PLAY = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY_NEXT = 15;
	private static final int CONTEXT_MENU_CLEAR_SAVED_POSITION = 18;
	private static final int CONTEXT_MENU_DELETE_CACHE = 19;
	/**
	 * Keys for the Bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String LAST_HTML_KEY = "LastBad7Html";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	/**
	 * One day: 1000 × 60 × 60 × 24 = 86,400,000 ms, passed to the playlist manager as the maximum
	 * age of a saved playlist to load.
	 */
	private static final long MAX_PLAYLIST_AGE_MILLISECS = 1000L * 60L * 60L * 24L;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text given to setTrackTitle, kept even while the title view is missing so it survives
	 * recreation and can be compared with the no-track string.
	 */
	String statusText;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * Set as soon as bindService is called so onStart does not bind twice before the connection
	 * reports back; onStop clears both flags.
	 */
	private boolean bindRequested = false;
	boolean serviceBound = false;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new PlayerCacheConnection(this);
	private Audio48935$AudioServiceReceiver audioServiceReceiver;
	private Audio48935$SetRingtoneReceiver ringtoneReceiver;
	private Audio48935$PlaylistManagerReceiver playlistManagerReceiver;
	Playlist playlist;
	PlaylistExpandTask refreshTask;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	SeekBar seekBar;
	/**
	 * Started when playback pauses and stopped when it plays, prepares or stops, by the receivers.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new PlayerBlinkRunnable(this));
	boolean cacheFlag;
	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
	 */
	Runnable progressRunnable = new PlayerProgressRunnable(this);
	/**
	 * Item whose details the track-info dialogs fetch; saved across recreation so onCreate knows a
	 * fetch was in progress.
	 */
	AudioItem pendingItem;
	/**
	 * Compared by isNewHtml and saved in the instance state.
	 */
	volatile String lastHtml;
	private Toast toast = null;
	AudioService audioService;
	AudioCacheService cacheService;

	private boolean playlistExpandable;
	boolean needsSelectionRestore;
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the id only in that case.
	 */
	int themeId = -1;
	boolean dirty = false;

	private boolean retainingConfig;
	private MenuItem refreshMenuItem;
	/**
	 * True when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private PlayerType playerType = PlayerType.STREAM;
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries in the context menu and
	 * the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareItemEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Builds the share text for one item: the title, then whichever of album, artist and year are
	 * non-empty in parentheses, then the URI for remote items, all wrapped in the listening_to
	 * string. For example title Song, no album, artist Band, year 1999 gives Song (Band, 1999). An
	 * item without a title uses its URI alone, and a null item formats an empty label.
	 */
	private String buildTrackLabel(AudioItem audioItem){
		String result = "";
		if(audioItem != null){
			result = audioItem.getTitle();
			if(result != null && result.length() > 0){
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if(hasAlbum || hasArtist || hasYear){
					result += " (";
					if(hasAlbum){
						result += album;
						if(hasArtist){
							result += ", ";
							result += artist;
						}
						if(hasYear){
							result += ", ";
							result += year;
						}
					}
					else{
						if(hasArtist){
							result += artist;
							if(hasYear){
								result += ", ";
								result += year;
							}
						}
						else{
							if(hasYear){
								result += year;
							}
						}
					}
					result += ")";
				}
				// The URI of a remote item is appended after a single space.
				if(audioItem.isRemote()){
					if(result.length() > 0){
						result += " ";
					}
					result += audioItem.getUri();
				}
			}
			else{
				String url = audioItem.getUri();
				if(url != null && url.length() > 0){
					result = audioItem.getUri();
				}
				else{
					result = "";
				}
			}
		}
		return getString(R.string.listening_to,
				 result);
	}

	/**
	 * Checks external storage, the playlist, the item and its type, then asks SetRingtoneService
	 * to install the item as the given RingtoneManager sound type; each failed check shows a toast
	 * instead. SetRingtoneReceiver listens for that service's RINGTONE_SET and ERROR actions.
	 */
	private void setAsSound(int position,
				int type){
		// Only the exact storage state string mounted allows the request; any other state refuses
		// it.
		if("mounted".equals(Environment.getExternalStorageState())){
			if(playlist != null){
				AudioItem item = null;
				if(playlist.isValidIndex(position)){
					item = playlist.getItem(position);
				}
				if(item != null){
					// Live streams are refused as sounds of any type.
					if(item.getType().isLive()){
						Toast.makeText(this,
							   getString(R.string.unable_to_set_live_stream,
								     getSoundTypeName(type)),
							   Toast.LENGTH_LONG).show();
					}
					else{
						// Notification and alarm sounds are allowed without a phone radio; only
						// the ringtone type requires telephony.
						if( (hasTelephony()) ||
						    (type != RingtoneManager.TYPE_RINGTONE) ){

							Intent i = new Intent(this,
									      SetRingtoneService.class);
							i.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM",
								   item);
							i.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER",
								   playlist.getFolder());
							i.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE",
								   type);
							startService(i);
						}
						else{
							Toast.makeText(this,
								   R.string.unable_to_set_ringtone_on_wifi,
								   Toast.LENGTH_LONG).show();
						}
					}
				}
				else{
					Toast.makeText(this,
						       R.string.error_could_not_get_selected_item,
						       Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(this,
					       R.string.error_no_playlist,
					       Toast.LENGTH_LONG).show();
			}
		}
		else{
			Toast.makeText(this,
					 getString(R.string.unable_to_set_no_external_storage,
						   getSoundTypeName(type)),
					 Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio48935_PlaylistManager to load the saved playlist file with maxAgeMillis as the age
	 * limit. PlaylistManagerReceiver installs the result on PLAYLIST_LOADED and starts
	 * expandPlaylist on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis){
		Intent i = new Intent("com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.action.LOAD",
				      null,
				      this,
				      Audio48935_PlaylistManager.class);
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
			   RESOURCE_ROOT + "_playlist.json");
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS",
			   maxAgeMillis);
		startService(i);
	}

	/**
	 * Binds the playlist to the list: the adapter is created on the first call and afterwards only
	 * gets the new playlist, then the scroll position saved by saveListPosition is restored. A
	 * null list view makes the whole call a no-op.
	 */
	void updateListAdapter(ListView lv){
		if(lv != null){
			if(getListAdapter() == null){
				PlaylistAdapter adapter =
					new PlaylistAdapter(this,
								playlist,
								R.layout.audio_list_row_audio48935);
				setListAdapter(adapter);
			}
			else{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null){
					adapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop default to 0, so without saved values the list scrolls to the
			// top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null){
				int index = prefs.getInt("listIndex",
							 0);
				int top = prefs.getInt("listTop",
						       0);
				getListView().setSelectionFromTop(index,
								  top);
			}
			// Track 0 starts only when the service is stopped, or paused on a different playlist. A
			// service already playing this playlist is left alone.
			if( (needsSelectionRestore) &&
			    (playlist != null) &&
			    (audioService != null) ){
				boolean match = playlist.isSamePlaylist(audioService.getPlaylist());
				if( (audioService.isStopped()) ||
				    ( (audioService.isPaused()) &&
				      (!match) ) ){
					playTrack(0);
				}
				// Cleared whether or not a track was started, so this restore happens at most once
				// per setting of the flag.
				needsSelectionRestore = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, when there is any, the stream metadata.
	 */
	void setTrackInfo(AudioItem item,
			  TrackMetadata2 metadata){
		// TrackMetadata2.empty() is compared by reference, so only that instance counts as having
		// no metadata.
		if( (metadata != null) &&
		    (metadata != TrackMetadata2.empty()) ){
			// With a song title, the shown title is the item title, two line separators, then the
			// song; for item Radio and song Tune that is Radio, a blank line, Tune.
			String lineSeparator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0){
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else{
				trackInfoTitle = item.getTitle();
			}
			// Any nonzero stream status counts as online; the remaining lines list current and
			// unique listeners, peak listeners, maximum listeners and the bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
						  Integer.valueOf(metadata.getCurrentListeners()),
						  Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
						  Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
						  Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
						  Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are reset to empty on every call, so onPrepareDialog hides those
		// rows; the description comes straight from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Ends a track-info fetch: clearing loadTask and pendingItem means a later state save no
	 * longer records a pending fetch, and the display work is posted to the handler instead of
	 * running inside the caller.
	 */
	void showTrackInfo(AudioItem item,
			   TrackMetadata2 metadata){
		loadTask = null;
		pendingItem = null;
		if(handler != null){
			PlayerPlayPreparedRunnable task =
				new PlayerPlayPreparedRunnable(this,
							       item,
							       metadata);
			handler.post(task);
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off image.
	 */
	void updateShuffleIndicator(PlaylistMode mode){
		ImageView img = (ImageView)findViewById(R.id.indicator_shuffle);
		if(img != null){
			switch(mode){
			case SEQUENTIAL:
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, shuffling each when
	 * shuffle is turned on, then updates the indicator, persists PLAYLIST_MODE and shows the toast
	 * if it is non-empty.
	 */
	private void setShuffleMode(PlaylistMode mode,
				    String toast){
		Playlist pl = null;
		if(playlist != null){
			playlist.setPlaylistMode(mode);
			if(mode == PlaylistMode.SHUFFLE){
				playlist.shuffle();
			}
		}
		if(audioService != null){
			pl = audioService.getPlaylist();
		}
		if(pl != null){
			pl.setPlaylistMode(mode);
			boolean match = false;
			if(playlist != null){
				match = pl.hasSameOrder(playlist);
			}
			// The service's playlist is reshuffled only when its order differs from the local one;
			// if both references point at one playlist already shuffled above, the orders match
			// and it is not shuffled a second time.
			if( (mode == PlaylistMode.SHUFFLE) &&
			    (!match) ){
				pl.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs =
			getSharedPreferences(PREFERENCES_FILE,
					     MODE_PRIVATE);
		if(prefs != null){
			SharedPreferences.Editor ed = prefs.edit();
			if(ed != null){
				ed.putString("PLAYLIST_MODE",
					     mode.name());
				ed.commit();
			}
		}
		if( (toast != null) &&
		    (toast.length() > 0) ){
			showToast(toast);
		}
	}

	/**
	 * Any mode other than ONE_TRACK and ALL_TRACKS shows the repeat-off image.
	 */
	void updateRepeatIndicator(RepeatMode mode){
		ImageView img = (ImageView)findViewById(R.id.indicator_repeat);
		if(img != null){
			switch(mode){
			case OFF:
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the local playlist, updates the indicator and persists
	 * REPEAT_MODE so getRepeatMode returns it later.
	 */
	private void setRepeatMode(RepeatMode mode,
				   String toast){
		if(audioService != null){
			audioService.setRepeatMode(mode);
		}
		if(playlist != null){
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs =
			getSharedPreferences(PREFERENCES_FILE,
					     MODE_PRIVATE);
		if(prefs != null){
			SharedPreferences.Editor ed = prefs.edit();
			if(ed != null){
				ed.putString("REPEAT_MODE",
					     mode.name());
				ed.commit();
			}
		}
		if( (toast != null) &&
		    (toast.length() > 0) ){
			showToast(toast);
		}
	}

	/**
	 * Shows one of the two buttons: pause only when the argument is true and the service plays
	 * this playlist, play otherwise. The Paused and Stopped receiver branches pass false, Playing
	 * and Preparing pass true.
	 */
	void updatePlayPauseButtons(boolean buffering){
		boolean play = ( (buffering) &&
				 (isPlayingPlaylist()) );
		if(playButton == null){
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null){
			if(play){
				playButton.setVisibility(View.GONE);
			}
			else{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null){
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null){
			if(play){
				pauseButton.setVisibility(View.VISIBLE);
			}
			else{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the given file of the audio cache exists.
	 */
	boolean isCached(String uri){
		// False without a cache service or for a null or empty URI; otherwise the cache service
		// maps the URI to a file path that is checked on disk.
		return ( (cacheService != null) &&
			 (uri != null) &&
			 (uri.length() > 0) &&
			 (new File(cacheService.getCachedFilePath(uri)).exists()) );
	}

	/**
	 * Null is never new; any other string is new unless it equals lastHtml.
	 */
	boolean isNewHtml(String html){
		boolean result = ( (html != null) &&
				   (!html.equals(lastHtml)) );
		return result;
	}

	/**
	 * Starts the given track on the service: the local playlist is moved to the index, handed to
	 * the service, and a play intent with TRACK_INDEX is sent. The index is used both as a
	 * playlist index and as an adapter position, so the list adapter must already be set.
	 */
	void playTrack(int position){
		if(playlist != null){
			playlist.setCurrentIndex(position);
		}
		AudioItem selected = (AudioItem)getListAdapter().getItem(position);
		if(selected != null){
			if(audioService != null){
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				// Auto-play is turned off for an explicit start.
				audioService.setAutoPlay(false);
				Intent svc =
					new Intent(audioService.getPlayAction(),
						   null,
						   this,
						   audioService.getClass());
				svc.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
						     position);
				startService(svc);
				// Clearing the cached title view makes the next updateSeekBar look it up again and
				// set the title from the service, since that method sets the title only when the
				// view is null.
				trackTitleView = null;
				// Binding is requested only when not yet bound; otherwise the seek bar is
				// refreshed at once.
				if(!serviceBound){
					bindRequested = true;
					bindService(svc,
								playerConnection,
								Context.BIND_AUTO_CREATE);
				}
				else{
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track
	 * selected when the playlist is the same one the service is playing.
	 */
	void syncServicePlaylist(Playlist pl){
		if( (audioService != null) &&
		    (pl != null) ){
			Playlist oldPlaylist = audioService.getPlaylist();
			if(oldPlaylist != null){
				Playlist.prepareComparison();
				// This compares against the playlist field, not the argument; when the service
				// already holds an equal playlist, the index matching below is skipped and only
				// the player state is copied.
				if(! oldPlaylist.equals(playlist)){
					// A different playlist on the service is left in place and the argument is not
					// handed over.
					if(! oldPlaylist.isSamePlaylist(pl)){
						return;
					}
					int currentTrack = oldPlaylist.getCurrentIndex();
					// When the service playlist's index is -1 or does not point at the item the
					// service is playing, the index is recomputed: the item is looked up in the
					// new playlist by object, then by URI, and stays -1 if neither finds it or the
					// service has no current item.
					if( (currentTrack == -1) ||
					    (! AudioItem.isSameItem(oldPlaylist.getItem(currentTrack),
								audioService.getCurrentItem())) ){
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null){
							currentTrack = pl.indexOf(currentItem);
							if(currentTrack == -1){
								currentTrack = pl.indexOfUri(currentItem.getUri());
							}
						}
						else{
							currentTrack = -1;
						}
					}
					// An invalid index such as -1 leaves the new playlist's own current index
					// unchanged.
					if(pl.isValidIndex(currentTrack)){
						pl.setCurrentIndex(currentTrack);
					}
				}
				// The new playlist takes the service's player state before it replaces the
				// service's playlist.
				pl.setPlayerState(audioService.getState());
			}
			// Reached when the service had no playlist or the two playlists are the same one.
			audioService.setPlaylist(pl);
			audioService.commitPlaylist();
		}
	}

	/**
	 * A single Toast is reused, so a new message replaces the text of one still showing instead of
	 * queueing behind it.
	 */
	private void showToast(String text){
		if( (text != null) &&
		    (text.length() > 0) ){
			if(toast == null){
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null){
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Names one of the three RingtoneManager types for toast messages; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type){
		String result = null;
		switch(type){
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
 * The time views are looked up on first use and cached; onStop does not clear them.
 */
private void setTimeTotal(String text){
	if(timeTotalView == null){
		timeTotalView = (TextView)findViewById(R.id.time_total);
	}
	if(timeTotalView != null){
		timeTotalView.setText(text);
	}
}

final void setTimeCurrent(String text){
	if(timeCurrentView == null){
		timeCurrentView = (TextView)findViewById(R.id.time_current);
	}
	if(timeCurrentView != null){
		timeCurrentView.setText(text);
	}
}

/**
 * Starts an expansion: a playlist built without setTracks, carrying this screen's id, modes and
 * owner, becomes the manager's current playlist, and an EXPAND request names the four resource
 * arrays the tracks come from and asks the manager to save afterwards. The refresh spinner stays
 * up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
 */
final void expandPlaylist(){
	Intent i = new Intent("com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.action.EXPAND",
				  null,
				  getApplicationContext(),
				  Audio48935_PlaylistManager.class);
	PlaylistBuilder builder =
		new PlaylistBuilder(this);
	// Uses the same id as the playlist built directly in onCreate.
	Playlist pl =
		builder.setId("Audio48935/playlist_396730_341420_48935")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
	// If the builder returns null, a toast is shown and the list is rebound to the current
	// playlist instead.
	if(pl != null){
		Audio48935_PlaylistManager.setCurrentPlaylist(pl);
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
				   R.array.Audio48935_track_files);
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
				   R.array.Audio48935_track_titles);
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				   R.array.Audio48935_track_descriptions);
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				   R.array.Audio48935_track_types);
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
				   RESOURCE_ROOT + "_playlist.json");
		i.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		true);
		startService(i);
		showRefreshProgress();
	}
	else{
		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		updateListAdapter(getListView());
	}
}

/**
 * statusText is set before the view check, so the text is remembered even when the layout has no
 * title view.
 */
final void setTrackTitle(String text){
	statusText = text;
	if(trackTitleView == null){
		trackTitleView = (TextView)findViewById(R.id.track_title);
	}
	if(trackTitleView != null){
		trackTitleView.setText(text);
	}
}

/**
 * Reads REPEAT_MODE, defaulting to OFF. valueOf throws on an unknown stored name and never returns
 * null, so the playlist and service fallbacks only run if no preferences object is returned.
 */
final RepeatMode getRepeatMode(){
	RepeatMode mode = null;
	SharedPreferences prefs =
		getSharedPreferences(PREFERENCES_FILE,
				     MODE_PRIVATE);
	if(prefs != null){
		mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
				RepeatMode.OFF.name()));
	}
	if(mode == null){
		if(playlist != null){
			mode = playlist.getRepeatMode();
		}
		else if(audioService != null){
			mode = audioService.getRepeatMode();
		}
		else{
			mode = RepeatMode.OFF;
		}
	}
	return mode;
}

/**
 * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
 */
final PlaylistMode getShuffleMode(){
	PlaylistMode mode = null;
	SharedPreferences prefs =
		getSharedPreferences(PREFERENCES_FILE,
				     MODE_PRIVATE);
	if(prefs != null){
		mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
				PlaylistMode.SEQUENTIAL.name()));
	}
	if(mode == null){
		if(playlist != null){
			mode = playlist.getPlaylistMode();
		}
		else if(audioService != null){
			mode = audioService.getPlaylistMode();
		}
		else{
			mode = PlaylistMode.SEQUENTIAL;
		}
	}
	return mode;
}

/**
 * Stores the first visible row and its pixel offset; row 12 scrolled 40 px up gives listIndex 12
 * and listTop -40, which updateListAdapter passes to setSelectionFromTop. The playlist's player
 * state and current index are stored beside them.
 */
private void saveListPosition() {
	int index = getListView().getFirstVisiblePosition();
	int top = 0;
	View v = getListView().getChildAt(0);
	// An empty list has no child view, so the offset falls back to 0.
	top = (v == null) ? 0 : v.getTop();
	SharedPreferences prefs =
		getPreferences(MODE_PRIVATE);
	if(prefs != null){
		SharedPreferences.Editor ed = prefs.edit();
		if(ed != null){
			ed.putInt("listIndex", index);
			ed.putInt("listTop", top);
			if(playlist != null){
				ed.putString("playerState",
						 playlist.getPlayerState().name());
				ed.putInt("currentTrack",
						  playlist.getCurrentIndex());
			}
			ed.commit();
		}
	}
}

/**
 * True only when audioService is set, a playlist exists and the service's playlist is the same
 * one; the service receiver ignores broadcasts otherwise.
 */
final boolean isPlayingPlaylist() {
	boolean result = ( (audioService != null) &&
			   (playlist != null) &&
			   (playlist.isSamePlaylist(audioService.getPlaylist())) );
	return result;
}

 /**
  * Assumes a phone when no TelephonyManager is available; otherwise true unless the phone type is
  * PHONE_TYPE_NONE.
  */
 private boolean hasTelephony(){
   boolean result = true;
   TelephonyManager phoneService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
   if(phoneService != null){
     result = (phoneService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }
   return result;
 }

/**
 * Builds a plain-text ACTION_SEND intent. With a loaded track, the text is listening_to with the
 * service's title (unless that is the no-track text) plus the URI of a remote item; otherwise the
 * local playlist's current item is labelled by buildTrackLabel. If nothing produced text, the
 * activity title is used.
 */
private Intent buildShareIntent(){
	String label = "";
	if( (audioService != null) &&
	    (audioService.hasTrack()) ){

		String stationName = audioService.getTrackTitle();
		if( (stationName != null) &&
		    (stationName.length() > 0) &&
		    (!stationName.equals(getString(R.string.no_track))) ){
			label = getString(R.string.listening_to,
					  stationName);
		}
		AudioItem item = audioService.getCurrentItem();
		if( (item != null) &&
		    (item.isRemote()) ){
			if(label.length() > 0){
				label += " ";
			}
			label += item.getUri();
		}
	}
	else{
		if( (playlist != null) &&
		    (playlist.getCurrentIndex() != -1) ){
			AudioItem current = playlist.getCurrentItem();
			label = buildTrackLabel(current);
		}
	}
	if(label.length() == 0){
		label = getString(R.string.listening_to,
				  ActionBarHelper.getTitle(this,
							  themeId));
	}
	Intent i = new Intent(Intent.ACTION_SEND);
	i.setType("text/plain");
	i.putExtra(Intent.EXTRA_TEXT,
		   label);
	return i;
}

/**
 * If the menu is not created yet, the request is remembered in progressPending and replayed by
 * onCreateOptionsMenu.
 */
private void showRefreshProgress(){
	if(refreshMenuItem != null){
		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		progressPending = false;
	}
	else{
		progressPending = true;
	}
}

/**
 * Also drops any pending request, so a later menu creation does not show the spinner.
 */
final void hideRefreshProgress(){
	if(refreshMenuItem != null){
		refreshMenuItem.setActionView(null);
	}
	progressPending = false;
}

/**
 * Refreshes the seek bar from the service: it is enabled with the duration as maximum, progress
 * and current time come from the position, the total label from the duration, and a follow-up is
 * posted one second later while playing. When the service does not play this playlist the bar is
 * disabled.
 */
final void updateSeekBar() {
	// Looked up again on every call, so a bar cleared in onStop is found once more.
	seekBar = (SeekBar)findViewById(R.id.seekbar);
	if(seekBar != null){
		if( (audioService != null) &&
		    (isPlayingPlaylist()) ){
			seekBar.setEnabled(true);
			if(audioService.hasTrack()){
				seekBar.setMax(audioService.getDuration());
				if(trackTitleView == null){
					setTrackTitle(audioService.getTrackTitle());
				}
				// A position of -1 shows 0:00 with progress 0; a duration of -1 likewise shows
				// 0:00 as the total.
				int time = audioService.getPosition();
				if(time != - 1){
					seekBar.setProgress(time);
					setTimeCurrent(TimeFormat.format(time));
				}
				else{
					seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}
				time = audioService.getDuration();
				if(time != - 1){
					setTimeTotal(TimeFormat.format(time));
				}
				else{
					setTimeTotal("0:00");
				}
				if(audioService.isPlaying()){
						seekBar.postDelayed(progressRunnable, 1000L);
				}
			}
			else{
				seekBar.setProgress(0);
			}
			// A new listener is installed on every call.
			seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
			updatePlayPauseButtons(audioService.isPlaying());
		}
		else{
			seekBar.setEnabled(false);
		}
	}
}

/**
 * Asks the playlist manager to write the playlist to Audio48935_playlist.json; the request carries
 * only the file name, while the playlist itself goes through the manager's static current slot.
 */
final void savePlaylist() {
	Intent svc = new Intent("com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.action.SAVE",
				null,
				this,
				Audio48935_PlaylistManager.class);
	svc.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
			 RESOURCE_ROOT + "_playlist.json");
	Audio48935_PlaylistManager.setCurrentPlaylist(playlist);
	startService(svc);
}

@Override
protected void onActivityResult(int requestCode,
				int resultCode,
				Intent data){
	super.onActivityResult(requestCode,
			       resultCode,
			       data);
}

@Override
public void onBackPressed() {
	ActivityHooks.onBackPressed(this);
	super.onBackPressed();
}

/**
 * Handles the control buttons. Play hands the playlist to the service and plays its current index,
 * or 0 without a playlist; pause and stop send the matching actions. Previous and next go to the
 * service only when it plays this playlist; otherwise they just move the local playlist's cursor
 * and redraw the list.
 */
public void onClick(View view){
	if(view != null){
		int viewId = view.getId();
		if(viewId == R.id.play){
			if(audioService != null){
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				Intent svc =
					new Intent(audioService.getPlayAction(),
						   null,
						   this,
						   audioService.getClass());
				svc.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
						     playlist != null ? playlist.getCurrentIndex() : 0);
				svc.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE",
						     0);
				startService(svc);
			}
		}
		else if(viewId == R.id.pause){
			if(audioService != null){
				Intent svc =
					new Intent(audioService.getPauseAction(),
						   null,
						   this,
						   audioService.getClass());
				startService(svc);
			}
		}
		else if(viewId == R.id.stop){
			if(audioService != null){
				Intent svc =
					new Intent(audioService.getStopAction(),
						   null,
						   this,
						   audioService.getClass());
				startService(svc);
			}
		}
		else if(viewId == R.id.prev){
			if(isPlayingPlaylist()){
					Intent svc =
						new Intent(audioService.getPrevAction(),
								   null,
								   this,
								   audioService.getClass());
					startService(svc);
			}
			else if(playlist != null){
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			else{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(viewId == R.id.next){
			if(isPlayingPlaylist()){
					Intent svc =
						new Intent(audioService.getNextAction(),
								   null,
								   this,
								   audioService.getClass());
					startService(svc);
			}
			else if(playlist != null){
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			else{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(viewId == R.id.indicator_shuffle_box){
			// Shuffle toggles: SEQUENTIAL turns it on, any other mode turns it off.
			switch(getShuffleMode()){
			case SEQUENTIAL:
				setShuffleMode(PlaylistMode.SHUFFLE,
							   getString(R.string.audio_shuffle_is_on));
				break;
			default:
				setShuffleMode(PlaylistMode.SEQUENTIAL,
							   getString(R.string.audio_shuffle_is_off));
				break;
			}
		}
		else if(viewId == R.id.indicator_repeat_box){
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
			RepeatMode mode = getRepeatMode();
			switch(mode){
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
			}
		}
	}
}

/**
 * Dispatches a context menu choice by group id. The item id holds the row position set in
 * onCreateContextMenu, and pageOffset turns it into a playlist index; an item id of -1, or an
 * unknown group, goes to the superclass.
 */
public boolean onContextItemSelected(android.view.MenuItem item){
	boolean result = true;
	int index = item.getItemId();
	if(index != - 1){
		index += pageOffset;
		switch(item.getGroupId()){
		case CONTEXT_MENU_SELECT_AS_RINGTONE:
			if(ringtoneEnabled){
				setAsSound(index,
						   RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case CONTEXT_MENU_SELECT_AS_NOTIFICATION_SOUND:
			if(notificationEnabled){
				setAsSound(index,
						   RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case CONTEXT_MENU_SELECT_AS_ALARM_SOUND:
			if(alarmEnabled){
				setAsSound(index,
						   RingtoneManager.TYPE_ALARM);
			}
			break;
		case CONTEXT_MENU_GET_TRACK_INFO:
			if(playlist != null){
				AudioItem item2 = playlist.getItem(index);
				if(item2 != null){
					item2.getType().isLive();
					pendingItem = item2;
					// Showing this dialog runs onPrepareDialog, which starts the fetch for
					// pendingItem.
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		case CONTEXT_MENU_SHARE:
			if(shareItemEnabled){
				Intent intent = null;
				if(playlist != null){
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null){
						String label = buildTrackLabel(audioItem);
						if(label.length() == 0){
							label = getString(R.string.listening_to,
									  ActionBarHelper.getTitle(this,
											  themeId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT,
								label);
					}
					else{
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if(intent != null){
					startActivity(intent);
				}
			}
			break;
		case CONTEXT_MENU_PLAY:
			playTrack(index);
			break;
		case CONTEXT_MENU_PLAY_NEXT:
			playTrack(index);
			break;
		case CONTEXT_MENU_DOWNLOAD_NO_PLAY:
			if(playlist != null){
				AudioItem audioItem = playlist.getItem(index);
				// Only cacheable, non-live items are downloaded.
				if( (audioItem != null) &&
				    (audioItem.isCacheable()) &&
				    (!audioItem.getType().isLive())){
					// With a cache service the download is requested directly; otherwise
					// AudioCacheService is started with the URI and an AUTOPLAY extra. The third
					// download argument takes the same value as that extra: false here, true for
					// CONTEXT_MENU_DOWNLOAD.
					if(cacheService != null){
						cacheService.download(audioItem.getUri(),
								   false,
								   false);
					}
					else{
						Intent i = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
									  null,
									  getApplicationContext(),
									  AudioCacheService.class);
						i.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI",
							   audioItem.getUri());
						i.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY",
							   false);
						startService(i);
					}
				}
			}
			break;
		case CONTEXT_MENU_DOWNLOAD:
			if(playlist != null){
				AudioItem audioItem = playlist.getItem(index);
				if( (audioItem != null) &&
				    (audioItem.isCacheable()) &&
				    (!audioItem.getType().isLive())){
					if(cacheService != null){
						cacheService.download(audioItem.getUri(),
								   false,
								   true);
					}
					else{
						Intent i = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
									  null,
									  getApplicationContext(),
									  AudioCacheService.class);
						i.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI",
							   audioItem.getUri());
						i.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY",
							   true);
						startService(i);
					}
				}
			}
			break;
		// Cancelling needs a cache service; without one nothing happens.
		case CONTEXT_MENU_CANCEL_DOWNLOAD:
			if( (playlist != null) &&
			    (cacheService != null) ){
				AudioItem audioItem = playlist.getItem(index);
				if(audioItem != null){
					cacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		// Resets the saved position to 0. If this row is the track the service plays, it also
		// seeks to the start and turns off auto-play. The list is redrawn only when a position
		// was saved.
		case CONTEXT_MENU_CLEAR_SAVED_POSITION:
			if( (audioService != null) &&
			    (playlist != null) ){
				boolean update = false;
				boolean playingSelected = ( (playlist.isSamePlaylist(audioService.getPlaylist()))  && (playlist.isCurrentIndex(index)) );
				if(playingSelected){
					audioService.commitPlaylist();
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if(cacheService != null){
						cacheService.setProgress(playlist.getTrackUri(index),
								   0);
					}
					update = true;
				}
				else if(cacheService != null){
					cacheService.setProgress(playlist.getTrackUri(index),
							   0);
					update = true;
				}
				if(update){
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// Deletion goes to the cache service directly, or through a DELETE intent to
		// AudioCacheService when none is set.
		case CONTEXT_MENU_DELETE_CACHE:
			if(playlist != null){
				AudioItem audioItem = playlist.getItem(index);
				if(audioItem != null){
					if(cacheService != null){
						cacheService.deleteCachedFile(audioItem.getUri());
					}
					else{
						Intent i = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE",
									  null,
									  getApplicationContext(),
									  AudioCacheService.class);
						i.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI",
							   audioItem.getUri());
						startService(i);
					}
				}
			}
			break;
		// Pause and stop act only when the row is the service's current track of this playlist;
		// any other row is ignored.
		case CONTEXT_MENU_PAUSE:
			if( (audioService != null) &&
			    (playlist != null) ){
				boolean playingSelected = ( (playlist.isSamePlaylist(audioService.getPlaylist()))  && (playlist.isCurrentIndex(index)) );
				if(playingSelected){
					audioService.commitPlaylist();
					audioService.setAutoPlay(false);
					Intent svc =
						new Intent(audioService.getPauseAction(),
								   null,
								   this,
								   audioService.getClass());
					startService(svc);
				}
			}
			break;
		case CONTEXT_MENU_STOP:
			if( (audioService != null) &&
			    (playlist != null) ){
				boolean playingSelected = ( (playlist.isSamePlaylist(audioService.getPlaylist()))  && (playlist.isCurrentIndex(index)) );
				if(playingSelected){
					audioService.commitPlaylist();
					audioService.setAutoPlay(false);
					Intent svc =
						new Intent(audioService.getStopAction(),
								   null,
								   this,
								   audioService.getClass());
					startService(svc);
				}
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
	}
	else{
		result = super.onContextItemSelected(item);
	}
	return result;
}

/**
 * Builds the screen, restores saved state and obtains a playlist. An expandable playlist is
 * requested from the manager and installed later by PlaylistManagerReceiver; otherwise it is built
 * at once from the four resource arrays and bound to the list. If the manager is already loading
 * or expanding, no new request is made and only the refresh flags and spinner are restored.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.audio_list);
	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
	if(stub != null){
		stub.setLayoutResource(R.layout.music_controls);
		// NO_ID keeps the inflated controls' own layout id instead of replacing it.
		stub.setInflatedId(View.NO_ID);
		View view = stub.inflate();
		if(view == null){
			stub.setVisibility(View.GONE);
		}
		else{
						TextView tv = (TextView)view.findViewById(R.id.track_title);
						if(tv != null){
							// A color string the parser rejects leaves the default title color.
							try {
								tv.setTextColor(ColorParser.parseColor("#eb0e33"));
							}
							catch(IllegalArgumentException next){
							}
						}

		}
	}
	if(playButton == null){
		playButton = (ImageButton)findViewById(R.id.play);
	}
	if(playButton != null){
		playButton.setOnClickListener(this);
	}
	if(pauseButton == null){
		pauseButton = (ImageButton)findViewById(R.id.pause);
	}
	if(pauseButton != null){
		pauseButton.setOnClickListener(this);
	}
	ImageButton prev = (ImageButton)findViewById(R.id.prev);
	if(prev != null){
		prev.setOnClickListener(this);
	}
	ImageButton next = (ImageButton)findViewById(R.id.next);
	if(next != null){
		next.setOnClickListener(this);
	}
	View view = findViewById(R.id.indicator_shuffle_box);
	if(view != null){
		view.setOnClickListener(this);
	}
	view = findViewById(R.id.indicator_repeat_box);
	if(view != null){
		view.setOnClickListener(this);
	}

	if(themeId == - 1){
		themeId = ActionBarHelper.getThemeId(this);
	}
	ActionBar bar = getSupportActionBar();
	if(bar != null){
		ActionBarHelper.setDisplayOptions(bar,
					  false,
					  homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
		ActionBarHelper.applyTheme(this,
					  bar,
					  themeId);
	}
	ListView lv = getListView();
	// Long-pressing a row opens the menu built in onCreateContextMenu.
	registerForContextMenu(lv);

	backgroundImage = (ImageView)findViewById(R.id.background_image);
	if(backgroundImage != null){
		ImageLoader.loadImage(backgroundImage,
							  getResources(),
							  R.drawable.audio48935_background_image);
	}

	view = findViewById(R.id.background_frosting);
	if(view != null){
		// ARGB color: alpha 0x7f, about half opaque, over grey 0x333333.
		view.setBackgroundColor(0x7f333333);
	}
	// Set when the saved state had a pending track-info item.
	boolean trackInfo = false;
	if(savedInstanceState != null){
		showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
		lastHtml = savedInstanceState.getString(LAST_HTML_KEY);
		String message = "got mLastBad7Html: " + lastHtml;
		pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
		if(pendingItem != null){
			trackInfo = true;
		}
		trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
		trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
		trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
		trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
		trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
		trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
		trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
		statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
		if(statusText != null){
			setTrackTitle(statusText);
		}
		progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
		needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
		playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
	}
	needsSelectionRestore = false;
	if(!Audio48935_PlaylistManager.isLoadingOrExpanding(this)){
		playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio48935_track_types,
						R.array.Audio48935_track_files);
		if(playlistExpandable){
			needRefreshAction = true;
			// maxAge stays 0 when track info was being shown or fetched, otherwise it is one day.
			long maxAge = 0L;
			if( (! showingTrackInfo) &&
			    (! trackInfo) ){
				maxAge = MAX_PLAYLIST_AGE_MILLISECS;
			}
			loadPlaylist(maxAge);
		}
		else{
			playlist =
				new PlaylistBuilder(this)
				.setId("Audio48935/playlist_396730_341420_48935")
				.setTracks(this,
				   R.array.Audio48935_track_files,
				   R.array.Audio48935_track_titles,
				   R.array.Audio48935_track_descriptions,
				   R.array.Audio48935_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
			updateListAdapter(lv);
		}
	}
	else{
		// Expandability is recomputed only on a fresh start; after recreation the saved flags are
		// kept.
		if(savedInstanceState == null){
			playlistExpandable = Playlist.isExpandable(this,
							R.array.Audio48935_track_types,
							R.array.Audio48935_track_files);
			needRefreshAction = playlistExpandable;
		}
		if(Audio48935_PlaylistManager.isExpanding(this)){
			showRefreshProgress();
		}
	}

	// Volume keys adjust the music stream on this screen.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
	ScreenHelper.setup(this);
	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	if(display != null){
		rotation = display.getRotation();
	}
}

/**
 * Builds the long-press menu for a row. Each entry's group id picks the action and its item id is
 * the row position, which onContextItemSelected offsets again. Only the list view is registered
 * for context menus, so menuInfo is an AdapterContextMenuInfo.
 */
public void onCreateContextMenu(ContextMenu menu,
				View v,
				ContextMenu.ContextMenuInfo menuInfo){
	super.onCreateContextMenu(menu,
				  v,
				  menuInfo);
  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
  int index = info.position + pageOffset;
  if( (playlist != null) &&
			  (playlist.isValidIndex(index)) ){
		AudioItem selectedItem = playlist.getItem(index);
		if(selectedItem != null){
			menu.setHeaderTitle(selectedItem.getTitle());
			// The track-info entry appears only when the row resolves to an item.
			menu.add(CONTEXT_MENU_GET_TRACK_INFO,
				 info.position,
				 0,
				 R.string.audio_context_menu_track_info);
		}
		else{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// The ringtone entry also needs telephony, matching the check in setAsSound.
		if(ringtoneEnabled &&
		   hasTelephony()){
			menu.add(CONTEXT_MENU_SELECT_AS_RINGTONE,
				 info.position,
				 0,
				 R.string.audio_context_menu_ringtone);
		}
		if(notificationEnabled){
			menu.add(CONTEXT_MENU_SELECT_AS_NOTIFICATION_SOUND,
				 info.position,
				 0,
				 R.string.audio_context_menu_notification_sound);
		}
		if(alarmEnabled){
			menu.add(CONTEXT_MENU_SELECT_AS_ALARM_SOUND,
				 info.position,
				 0,
				 R.string.audio_context_menu_alarm_sound);
		}
		if(shareItemEnabled){
			menu.add(CONTEXT_MENU_SHARE,
				 info.position,
				 0,
				 R.string.audio_context_menu_share);
		}
  }
}

/**
 * Creates each managed dialog; their content is filled in onPrepareDialog each time they are
 * shown, and the track-info layout is kept in trackInfoView for that step.
 */
@Override
protected Dialog onCreateDialog(int id){
        Dialog dialog;
        switch(id){
	case DIALOG_ABOUT:
		dialog = AboutDialog.createAboutDialog(this);
		break;
	case DIALOG_TRACK_INFO:
		LayoutInflater inflater = LayoutInflater.from(this);
		trackInfoView = inflater.inflate(R.layout.audio_track_info,
						 null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
				new PlayerClickListener(this))
			.setOnCancelListener(new PlayerCancelListener(this));
		dialog = builder.create();
		break;
	case DIALOG_GETTING_TRACK_INFO:
		ProgressDialog pDialog = new ProgressDialog(this);
		dialog = pDialog;
		pDialog.setMessage(getString(R.string.getting_track_info));
		pDialog.setIndeterminate(true);
		pDialog.setOnCancelListener(new PlayerCancelTaskListener(this));
		break;
	default:
		dialog = super.onCreateDialog(id);
		break;
	}
        return dialog;
}

/**
 * Inflates the options menu. The share provider gets an intent built from the state at this
 * moment; the refresh item is kept only when needRefreshAction holds, and a spinner requested
 * earlier is shown on it now.
 */
public boolean onCreateOptionsMenu(Menu menu){
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.audio_list_options_menu,
			 menu);
	if(shareMenuEnabled){
		MenuItem item = menu.findItem(R.id.share);
		if(item != null){
			ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
			if(shareProvider != null){
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		}
	}
	else{
		menu.removeItem(R.id.share);
	}
	inflater.inflate(R.menu.default_options_menu,
			 menu);
	if(needRefreshAction){
		refreshMenuItem = menu.findItem(R.id.refresh);
		if(progressPending){
			showRefreshProgress();
		}
	}
	else{
		refreshMenuItem = null;
		menu.removeItem(R.id.refresh);
	}
	return super.onCreateOptionsMenu(menu);
}

/**
 * Cancels any track-info task and drops the references to the service, the pending item and the
 * background image's drawables.
 */
@Override
protected void onDestroy(){
	ActivityHooks.onDestroy(this);
	super.onDestroy();
	AudioService service = audioService;
	if(loadTask != null){
		loadTask.cancel(true);
		loadTask = null;
	}
	pendingItem = null;
	audioService = null;
	if(backgroundImage != null){
		backgroundImage.setImageDrawable(null);
		backgroundImage.setBackgroundDrawable(null);
		backgroundImage = null;
	}
}

/**
 * Plays the clicked row; the row position plus pageOffset is the playlist index, and negative
 * indices are ignored.
 */
@Override
protected void onListItemClick(ListView l,
			       View v,
			       int position,
			       long id){
	int index = position + pageOffset;
	if(index >= 0){
		playTrack(index);
	}
	super.onListItemClick(l,
			      v,
			      position,
			      id);
}

/**
 * Handles the menu items this screen owns; any item not marked handled is offered to
 * ActionBarHelper and then to the superclass.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item){
	boolean result = false;
	switch(item.getItemId()){
	case R.id.stop:
		if(audioService != null){
			Intent svc =
				new Intent(audioService.getStopAction(),
						   null,
						   this,
						   audioService.getClass());
			startService(svc);
		}
		result = true;
		break;
	case R.id.refresh:
		// The list position is saved first so updateListAdapter can restore it when the expanded
		// playlist arrives.
		saveListPosition();
		expandPlaylist();
		result = true;
		break;
	case R.id.shuffle_mode_on:
		setShuffleMode(PlaylistMode.SHUFFLE,
					   null);
		break;
	case R.id.shuffle_mode_off:
		setShuffleMode(PlaylistMode.SEQUENTIAL,
					   null);
		break;
	case R.id.repeat_mode_off:
		// Repeat items take effect, and count as handled, only when a playlist exists.
		if(playlist != null){
			setRepeatMode(RepeatMode.OFF,
						  null);
			result = true;
		}
		break;
	case R.id.repeat_mode_single:
		if(playlist != null){
			setRepeatMode(RepeatMode.ONE_TRACK,
						  null);
			result = true;
		}
		break;
	case R.id.repeat_mode_all:
		if(playlist != null){
			setRepeatMode(RepeatMode.ALL_TRACKS,
						  null);
			result = true;
		}
		break;
	case R.id.goto_current_track:
		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		result = true;
		break;
	case R.id.share:
		Intent i = buildShareIntent();
		startActivity(i);
		result = true;
		break;
		default:
			// Other menu items are handled below
			break;
	}
	if( (! result) &&
	    ( (ActionBarHelper.handleMenuItem(this,
			item)) ||
	      (super.onOptionsItemSelected(item)) ) ){
		result = true;
	}
	return result;
}

@Override
protected void onPause(){
	ActivityHooks.onPause(this);
	super.onPause();
	// The list position is saved on every pause so updateListAdapter can restore it later.
	saveListPosition();
	retainingConfig = false;
}

/**
 * Fills the dialogs before each show. The track-info dialog shows title, artist, album, year,
 * stream status and description, hiding heading, rule and text for any empty one, while an empty
 * title shows a placeholder. The progress dialog starts the background fetch for pendingItem.
 */
@Override
protected void onPrepareDialog(int id,
			       Dialog dlg){
	super.onPrepareDialog(id,
			      dlg);
	// Nothing is filled unless showingTrackInfo is set and the layout was inflated in
	// onCreateDialog.
	if(id == DIALOG_TRACK_INFO){
		if( (showingTrackInfo) &&
		    (trackInfoView != null) ){
			TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
			if(tv != null){
				if( (trackInfoTitle != null) &&
				    (trackInfoTitle.length() > 0) ){
					tv.setText(trackInfoTitle);
				}
				else{
					tv.setText(getString(R.string.track_has_no_title));
				}
			}
			View child1 = trackInfoView.findViewById(R.id.artist_heading);
			View child2 = trackInfoView.findViewById(R.id.artist_line);
			TextView child3 = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if( (trackInfoArtist != null) &&
			    (trackInfoArtist.length() > 0) ){
				if(child1 != null){
					child1.setVisibility(View.VISIBLE);
				}
				if(child2 != null){
					child2.setVisibility(View.VISIBLE);
				}
				if(child3 != null){
					child3.setText(trackInfoArtist);
					child3.setVisibility(View.VISIBLE);
				}
			}
			else{
				if(child1 != null){
					child1.setVisibility(View.GONE);
				}
				if(child2 != null){
					child2.setVisibility(View.GONE);
				}
				if(child3 != null){
					child3.setVisibility(View.GONE);
				}
			}
			child1 = trackInfoView.findViewById(R.id.album_heading);
			child2 = trackInfoView.findViewById(R.id.album_line);
			child3 = (TextView)trackInfoView.findViewById(R.id.album_text);
			if( (trackInfoAlbum != null) &&
			    (trackInfoAlbum.length() > 0) ){
				if(child1 != null){
					child1.setVisibility(View.VISIBLE);
				}
				if(child2 != null){
					child2.setVisibility(View.VISIBLE);
				}
				if(child3 != null){
					child3.setText(trackInfoAlbum);
					child3.setVisibility(View.VISIBLE);
				}
			}
			else{
				if(child1 != null){
					child1.setVisibility(View.GONE);
				}
				if(child2 != null){
					child2.setVisibility(View.GONE);
				}
				if(child3 != null){
					child3.setVisibility(View.GONE);
				}
			}
			child1 = trackInfoView.findViewById(R.id.year_heading);
			child2 = trackInfoView.findViewById(R.id.year_line);
			child3 = (TextView)trackInfoView.findViewById(R.id.year_text);
			if( (trackInfoYear != null) &&
			    (trackInfoYear.length() > 0) ){
				if(child1 != null){
					child1.setVisibility(View.VISIBLE);
				}
				if(child2 != null){
					child2.setVisibility(View.VISIBLE);
				}
				if(child3 != null){
					child3.setText(trackInfoYear);
					child3.setVisibility(View.VISIBLE);
				}
			}
			else{
				if(child1 != null){
					child1.setVisibility(View.GONE);
				}
				if(child2 != null){
					child2.setVisibility(View.GONE);
				}
				if(child3 != null){
					child3.setVisibility(View.GONE);
				}
			}
			child1 = trackInfoView.findViewById(R.id.shoutcast_heading);
			child2 = trackInfoView.findViewById(R.id.shoutcast_line);
			child3 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if( (trackInfoShoutcast != null) &&
			    (trackInfoShoutcast.length() > 0) ){
				if(child1 != null){
					child1.setVisibility(View.VISIBLE);
				}
				if(child2 != null){
					child2.setVisibility(View.VISIBLE);
				}
				if(child3 != null){
					child3.setText(trackInfoShoutcast);
					child3.setVisibility(View.VISIBLE);
				}
			}
			else{
				if(child1 != null){
					child1.setVisibility(View.GONE);
				}
				if(child2 != null){
					child2.setVisibility(View.GONE);
				}
				if(child3 != null){
					child3.setVisibility(View.GONE);
				}
			}
			child1 = trackInfoView.findViewById(R.id.description_heading);
			child2 = trackInfoView.findViewById(R.id.description_line);
			child3 = (TextView)trackInfoView.findViewById(R.id.description_text);
			if( (trackInfoDescription != null) &&
			    (trackInfoDescription.length() > 0) ){
				if(child1 != null){
					child1.setVisibility(View.VISIBLE);
				}
				if(child2 != null){
					child2.setVisibility(View.VISIBLE);
				}
				if(child3 != null){
					child3.setText(trackInfoDescription);
					child3.setVisibility(View.VISIBLE);
					ScrollView view = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if(view != null){
						// Scrolling is left to PlayerScrollRunnable, posted so it runs after this
						// method returns.
						view.post(new PlayerScrollRunnable(this, view));
					}
				}
			}
			else{
				if(child1 != null){
					child1.setVisibility(View.GONE);
				}
				if(child2 != null){
					child2.setVisibility(View.GONE);
				}
				if(child3 != null){
					child3.setVisibility(View.GONE);
				}
			}
		}
	}
	else if(id == DIALOG_GETTING_TRACK_INFO){
		AudioItem item = pendingItem;
		if(item != null){
			// Live items fetch stream metadata from their URI only when isNewHtml reports it new;
			// otherwise the info shows at once with empty metadata.
			if(item.getType().isLive()){
				boolean doRetrieve = false;
				if(isNewHtml(item.getUri())){
					doRetrieve = true;
					pendingItem = item;
					PlayerItemCallback callback = new PlayerItemCallback(this, item);
					MetadataFetchTask task = new MetadataFetchTask(callback);
					loadTask = task;
					task.execute(item.getUri());
				}
				if(! doRetrieve){
					showTrackInfo(item,
						TrackMetadata2.empty());
				}
			}
			else{
				pendingItem = item;
				PlayerInfoCallback callback = new PlayerInfoCallback(this, item);
				// Assets are opened by file descriptor, with the playlist folder prepended when
				// set: folder audio and URI a.mp3 give audio/a.mp3. Other non-live items are read
				// through FileTask from their URI.
				if(item.isAsset()){
					MetadataRetrieverTask task = new MetadataRetrieverTask(callback);
					loadTask = task;
					try {
						String fileName = item.getUri();
						String folder = (playlist != null) ? playlist.getFolder() : null;
						if( (folder != null) &&
						    (! "".equals(folder)) ){
							fileName = folder + "/" + fileName;
						}
						task.execute(getAssets().openFd(fileName));
					}
					catch(IOException next){
						// If the asset cannot be opened, the fetch state is cleared and a reset
						// runnable for the item is posted.
						next.printStackTrace();
						loadTask = null;
						pendingItem = null;
						if(handler != null){
							PlayerResetInfoRunnable runnable =
								new PlayerResetInfoRunnable(this, item);
							handler.post(runnable);
						}
					}
				}
				else{
					FileTask task = new FileTask(callback);
					loadTask = task;
					task.execute(item.getUri());
				}
			}
		}
		else{
			// With no pending item an error runnable is posted instead.
			if(handler != null){
				handler.post(new PlayerTrackInfoErrorRunnable2(this));
			}
		}
	}
}

/**
 * Checks the submenu entries that match the stored modes; any shuffle mode but SEQUENTIAL checks
 * shuffle-on, and an unknown repeat mode checks repeat-off.
 */
public boolean onPrepareOptionsMenu(Menu menu){
	MenuItem item = menu.findItem(R.id.shuffle_mode);
	if(item != null){
		SubMenu subMenu = item.getSubMenu();
		if(subMenu != null){
			PlaylistMode shuffleMode = getShuffleMode();
			int shuffleItemID = R.id.shuffle_mode_on;
			if(shuffleMode == PlaylistMode.SEQUENTIAL){
				shuffleItemID = R.id.shuffle_mode_off;
			}
			item = subMenu.findItem(shuffleItemID);
			if(item != null){
				item.setChecked(true);
			}
		}
	}

	item = menu.findItem(R.id.repeat_mode);
	if(item != null){
		SubMenu subMenu = item.getSubMenu();
		if(subMenu != null){
			RepeatMode mode = getRepeatMode();
			int id = 0;
			switch(mode){
			case OFF:
				id = R.id.repeat_mode_off;
				break;
			case ONE_TRACK:
				id = R.id.repeat_mode_single;
				break;
			case ALL_TRACKS:
				id = R.id.repeat_mode_all;
				break;
			default:
				id = R.id.repeat_mode_off;
			}
			item = subMenu.findItem(id);
			if(item != null){
				item.setChecked(true);
			}
		}
	}
	return super.onPrepareOptionsMenu(menu);
}

/**
 * For expandable playlists, re-reads the manager's saved status: EXPANDED expands again and SAVED
 * loads the file with a one-day age limit; any other status makes no request.
 */
@Override
protected void onRestart(){
	super.onRestart();
	if(playlistExpandable){
		ActivityHooks.onRestart();
		PlaylistStatus status =
			Audio48935_PlaylistManager.readStatus(this);
		if(status == PlaylistStatus.EXPANDED){
			expandPlaylist();
		}
		else if(status == PlaylistStatus.SAVED){
			loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
		}
	}
}

@Override
protected void onRestoreInstanceState(Bundle inState){
	super.onRestoreInstanceState(inState);
	// Applied in onResume and then cleared, so later resumes do not jump back to it.
	listState = inState.getParcelable("listState");
}

@Override
protected void onResume(){
	super.onResume();
	if(listState != null){
		getListView().onRestoreInstanceState(listState);
		listState = null;
	}
	ActivityHooks.onResume(this);
}

/**
 * onPause resets this flag.
 */
@Override
public Object onRetainNonConfigurationInstance(){
	retainingConfig = true;
	return super.onRetainNonConfigurationInstance();
}

/**
 * Writes the keys onCreate reads back. The scroll offset is written only while the track-info
 * dialog is showing, and the pending item only while a fetch is in progress.
 */
@Override
public void onSaveInstanceState(Bundle outState){
	super.onSaveInstanceState(outState);
	listState = getListView().onSaveInstanceState();
	outState.putParcelable("listState", listState);
	if(pendingItem != null){
		outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
	}
	outState.putString(LAST_HTML_KEY, lastHtml);
	outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
	if( (showingTrackInfo) &&
	    (trackInfoView != null) ){
		View view = trackInfoView.findViewById(R.id.scrollview);
		if(view != null){
			trackInfoScrollY = view.getScrollY();
			outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
		}
	}
	outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
	outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
	outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
	outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
	outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
	outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
	outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending);
	outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
	outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
	outState.putString(STATUS_TEXT_KEY, statusText);
}

/**
 * Binds to AudioService once, registers the three receivers if not yet registered, and refreshes
 * the seek bar, which is disabled while audioService is null.
 */
@Override
protected void onStart(){
	super.onStart();
	ActivityHooks.onStart(this);
	ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
	playerType = PodcastPreferences.getPlayerType(this);
	// bindRequested stops a second bind while the first connection is pending.
	if( (! serviceBound) &&
	    (! bindRequested) ){
		bindRequested = true;
		Intent svc = new Intent("com.briritor.devlancar.barokah354.audio.action.START",
					null,
					this,
					AudioService.class);
		svc.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
		bindService(svc,
			    playerConnection,
			    Context.BIND_AUTO_CREATE);
	}
	if(audioServiceReceiver == null){
		String filter = "com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED";
		IntentFilter audioFilter = new IntentFilter(filter);
		filter = "com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED";
		audioFilter.addAction(filter);
		filter = "com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED";
		audioFilter.addAction(filter);
		filter = "com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED";
		audioFilter.addAction(filter);
		filter = "com.briritor.devlancar.barokah354.broadcast.ERROR";
		audioFilter.addAction(filter);
		audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
		audioServiceReceiver = new Audio48935$AudioServiceReceiver(this);
		if(audioServiceReceiver != null){
			registerReceiver(audioServiceReceiver,
					 audioFilter);
		}
	}
	if(ringtoneReceiver == null){
		String filter = "com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET";
		IntentFilter ringtoneFilter = new IntentFilter(filter);
		filter = "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR";
		ringtoneFilter.addAction(filter);
		ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
		ringtoneReceiver = new Audio48935$SetRingtoneReceiver(this);
		if(ringtoneReceiver != null){
			registerReceiver(ringtoneReceiver,
					 ringtoneFilter);
		}
	}

	if(playlistManagerReceiver == null){
		String filter = "com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_LOADED";
		IntentFilter loadedFilter = new IntentFilter(filter);
		filter = "com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		loadedFilter.addAction(filter);
		filter = "com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_SAVED";
		loadedFilter.addAction(filter);
		filter = "com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		loadedFilter.addAction(filter);
		filter = "com.briritor.devlancar.barokah354.Audio48935.PlaylistManager.broadcast.ERROR";
		loadedFilter.addAction(filter);
		loadedFilter.addCategory(Intent.CATEGORY_DEFAULT);
		playlistManagerReceiver = new Audio48935$PlaylistManagerReceiver(this);
		if(playlistManagerReceiver != null){
			registerReceiver(playlistManagerReceiver,
					 loadedFilter);
		}
	}


	updateSeekBar();
}

/**
 * Undoes onStart: saves an expandable playlist unless the manager is already saving or expanding,
 * cancels the info task, unbinds, unregisters the three receivers and clears cached views.
 */
@Override
protected void onStop(){
	super.onStop();
	if( (playlistExpandable) &&
	    (! Audio48935_PlaylistManager.isSavingOrExpanding(this)) ){
		savePlaylist();
	}
	if(infoTask != null){
		infoTask.cancel(true);
		infoTask = null;
	}
	// Unbinding also happens when a bind was requested but not yet connected, and both flags are
	// reset so onStart binds again.
	if( (serviceBound) ||
	    (bindRequested) ){
		unbindService(playerConnection);
		serviceBound = false;
		bindRequested = false;
	}
	if(audioServiceReceiver != null){
		unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
	}
		if(ringtoneReceiver != null){
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null){
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The title view and seek bar are cleared so they are looked up again; the Stopped branch
		// of the service receiver re-finds the seek bar itself.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
	ActivityHooks.onStop(this);
}

@Override
protected void onUserLeaveHint(){
	AudioService service = audioService;
}

/**
 * Further context menu group ids, dispatched like the others in onContextItemSelected.
 */
private static final int CONTEXT_MENU_GET_TRACK_INFO = 6;
private static final int CONTEXT_MENU_STOP = 17;
private static final int CONTEXT_MENU_PAUSE = 16;
/**
 * Added to list row positions to turn them into playlist indices.
 */
private int pageOffset;

}
