/*
 * Runs an audio playlist screen: it shows a playlist in a list, binds to AudioService for
 * playback, and sends load, expand and save requests to Audio48916_PlaylistManager as intents,
 * with the results coming back as broadcasts. Three nested receivers are registered in onStart and
 * unregistered in onStop. They copy service state into the seek bar, buttons and title, and they
 * swap in playlists the manager has loaded or expanded. Shuffle and repeat modes are stored in
 * shared preferences and copied to both the local playlist and the service's playlist. Track info
 * runs in steps: a context menu pick sets trackInfoItem and shows dialog 3, onPrepareDialog starts
 * a fetch task, results are posted to the handler, and dialog 2 shows the fields. Playlist flags,
 * track info text and list position are saved in onSaveInstanceState and read back in onCreate and
 * onRestoreInstanceState.
 */
package com.briritor.devlancar.barokah354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Holds the local playlist, the bound playback and cache service references, and the UI state.
 * Nested receivers and helper callbacks read and write this state directly through package-private
 * fields, so they depend on these field names.
 */
public class Audio48916 extends SherlockListActivity
	implements View.OnClickListener {
	static boolean enabled = true;
	/**
	 * Static, so one checker is shared by every instance of the screen; onCreate uses it to decide
	 * whether the action bar shows the home-as-up arrow.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop so no task outlives the visible screen.
	 */
	private Audio48916CacheStateTask cacheStateTask;

    /**
     * Inflated when dialog 2 is created. onPrepareDialog and onSaveInstanceState read it and
     * null-check it, so both are no-ops before the dialog has been built.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog; it is captured only while that dialog is showing and
     * is read back from the bundle with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * The six track info strings are filled by setTrackInfo and written into dialog 2 by
     * onPrepareDialog, where a null or empty value hides that section; all of them survive
     * recreation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Non-null while a track info fetch is pending. onCreate treats a restored value as a reason
     * to reload the playlist at once, and postTrackInfo, the asset-open failure path and onDestroy
     * clear it.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch task; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Compared with a live item's URI by differsFromLastHtml: an equal URI skips the network fetch
     * and posts empty metadata instead. It is volatile, so a write from a background thread is
     * visible to the UI thread; it is saved under the key LastBad7Html.
     */
    volatile String lastHtml;

	/**
	 * True when the track type and file arrays mark the playlist as expandable. Only then is the
	 * playlist loaded through the manager, saved in onStop and reloaded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request consumed by refreshListAdapter; onCreate resets it to false.
	 */
	boolean pendingAutoPlay;
	private boolean retainingConfig;
	/**
	 * List view state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume, then cleared so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Non-null only while the options menu contains the refresh item. When it is null,
	 * showRefreshProgress records the request in startProgressWhenReady instead.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Deferred spinner request; onCreateOptionsMenu replays it once the refresh item exists.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;

	/**
	 * Added to list row positions to turn them into playlist indices; at its default of 0 the two
	 * are equal.
	 */
	private int listOffset;
	/**
	 * Local playlist. It is replaced by the manager's playlist on PLAYLIST_LOADED and
	 * PLAYLIST_EXPANDED broadcasts and may be null until one of those arrives.
	 */
	Playlist playlist;
	PlaylistExpandTask expandTask;
	/**
	 * updateSeekBar looks this up again on each call and onStop sets it to null, so the receiver's
	 * null checks matter between those two points.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * Looked up lazily; updatePlayButtons keeps exactly one of the two visible.
	 */
	private ImageButton playButton, pauseButton;

	/**
	 * Last text passed to setTrackTitle. It is saved and restored, and the service receiver
	 * compares it with the no_track string to decide whether to blank the title.
	 */
	String statusText;

	/**
	 * Null until the playback connection supplies it and again after onDestroy; every use here is
	 * guarded by a null check or by isPlayingPlaylist.
	 */
	AudioService audioService;
	boolean serviceFlag;
	/**
	 * When this is null, cache actions fall back to intents sent to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from the theme once.
	 */
	int actionBarStyle = -1;
	
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * One Toast object is reused, and showToast swaps its text for each message.
	 */
	private Toast toast = null;

	/**
	 * This flag and bindRequested guard binding. onStart binds only when both are false, and
	 * onStop unbinds when either is true and resets both, so bindService and unbindService stay
	 * paired.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	
	/**
	 * These flags gate the context menu entries and the share action; all start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean stopRequested = false;

	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted to
	 * it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate; it stays -1 when no display is returned.
	 */
	private int lastRotation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.audio_list);

        // The stub is replaced by the music controls layout. An inflated id of -1 (View.NO_ID)
        // leaves the inflated root with the id from its own layout.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
        	controls.setLayoutResource(R.layout.music_controls);
			controls.setInflatedId(-1);
			View inflated = controls.inflate();
        	// If inflation yields no view, the stub is hidden so no empty space is left.
        	if (inflated == null) {
        		controls.setVisibility(View.GONE);
        	} else {
        		TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
        		if (trackTitle != null) {
        			try {
        				// The track title is given a fixed color; if parsing throws, the layout's
        				// color stays.
        				trackTitle.setTextColor(ColorParser.parseColor("#fa0011"));
        			} catch (IllegalArgumentException e) {
        				// keep the layout's default color
        			}
        		}
        	}
        }
        
		// The play and pause buttons use the same lazy lookup as updatePlayButtons, so whichever
		// runs first caches the view.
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
        
		// Clicks on the shuffle and repeat boxes go to onClick, which cycles the modes.
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}

		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		// The theme style is resolved only once, while the field still holds its -1 default.
		if (actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			// The home-as-up choice comes from the shared checker, queried with the key
			// button_grid.
			ActionBarHelper.setDisplayOptions(actionBar, false,
				homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}

        ListView lv = getListView();
		
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio48916_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// Becomes true when the restored bundle held a pending track info item; it forces an
		// immediate playlist reload below.
		boolean haveTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Restoring the last fetched URI lets a recreated screen skip a fetch it has already
			// done.
			lastHtml = savedInstanceState.getString("LastBad7Html");
            final String myHtml = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				haveTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The title view is set only when a status text was saved, so the layout's text stays
			// otherwise.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// It stays false for the rest of this method, so the refreshListAdapter call here never
		// starts playback.
		pendingAutoPlay = false;
		// Three cases. If the manager is idle, the method decides whether the playlist is
		// expandable and then either loads it or builds it from resources. If the manager is busy
		// on a fresh start, it only recomputes the flags. If the manager is busy on a restore, it
		// keeps the restored flags. In both busy cases a spinner is shown while an expand is
		// running.
		if (!Audio48916_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
				.isExpandable(this,
						R.array.Audio48916_track_types,
						R.array.Audio48916_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// reload at once while track info is showing or pending,
				// otherwise accept a saved playlist up to 24 hours old
				long cacheTime = (showingTrackInfo || haveTrackInfo)
					? 0L
					: 24 * 60 * 60 * 1000L;
				// The load result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
				// to PlaylistManagerReceiver. With the 24-hour limit the value is 24*60*60*1000 =
				// 86,400,000 ms.
				loadPlaylist(cacheTime);
			} else {
				// Non-expandable case: the playlist is built at once from the four resource
				// arrays, with shuffle and repeat taken from preferences, and it uses the same id
				// string as expandPlaylist.
				playlist = new PlaylistBuilder(this)
					.setId("Audio48916/playlist_396730_341420_48916")
					.setTracks(this,
							R.array.Audio48916_track_files,
							R.array.Audio48916_track_titles,
							R.array.Audio48916_track_descriptions,
							R.array.Audio48916_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();

				// The playlist is ready now, so the adapter can be attached without waiting for a
				// broadcast.
				refreshListAdapter(lv);
			}
		} else if (savedInstanceState == null) {
			needRefreshAction = playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Audio48916_track_types,
				R.array.Audio48916_track_files
			);
			if (Audio48916_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else {
			if (Audio48916_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// While this screen is in front, the hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
    }
    
    /**
     * Asks the manager service to load the saved JSON playlist. maxAge is the oldest saved copy,
     * in milliseconds, that it should accept: 0 comes from onCreate when track info is involved,
     * and 86,400,000 comes from the other callers.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.action.LOAD", null,
            this, Audio48916_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48916_playlist.json");
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
	
    /**
     * Builds a sharing line for one item and always wraps it in the listening_to format string.
     * The title comes first, then the non-empty artist, album and year in brackets, joined by
     * commas. A remote item also gets a space and its URI appended. An item without a title falls
     * back to its URI; a null item, or one with no URI either, gives an empty inner text.
     */
    private String describeItem(AudioItem item) {
        String msg = "";
        String title;
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title Song, artist A, no album and year 2001 give "Song (A, 2001)";
                // title Song with only album B gives "Song (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    msg = title + " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) msg += ", " + album;
                        if (hasYear) msg += ", " + year;
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasYear) msg += ", " + year;
                    } else if (hasYear) {
                        msg += year;
                    }
                    msg += ")";
                } else {
                    msg = title;
                }
                if (item.isRemote()) {
                    if (msg.length() > 0)
                        msg += " ";
                    msg += item.getUri();
                }
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    msg = item.getUri();
                } else {
                    msg = "";
                }
            }
        }
        msg = getString(R.string.listening_to, msg);
        
        return msg;
    }
    
	/**
	 * Attaches an adapter the first time and afterwards only gives the existing adapter the new
	 * playlist, so the list keeps its adapter. It then restores the scroll position and handles
	 * any pending auto play. It does nothing when lv is null.
	 */
	private void refreshListAdapter(
		ListView lv) {
			
        if (lv != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48916));
        	} else {
        		PlaylistAdapter fla = (PlaylistAdapter)getListAdapter();
	        	if (fla != null) {
		            fla.setPlaylist(playlist);
		        }
        	}
        	// These per-activity preferences hold the listIndex and listTop values written by
        	// savePlaybackState; both default to 0, which is the top of the list.
        	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        	if (prefs != null) {
        		int listIndex = prefs.getInt("listIndex", 0);
		        int listTop = prefs.getInt("listTop", 0);
		        ListView listView = getListView();
		        // Scrolls so that row listIndex is the first visible row, listTop pixels from the
		        // top edge.
		        listView.setSelectionFromTop(listIndex, listTop);
        	}
	        if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean isSamePlaylist =
					playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto play starts track 0 only if the service is stopped, or is paused on a
				// different playlist. The flag is consumed either way.
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isSamePlaylist)) {
					playTrackAt(0);
				}
	            pendingAutoPlay = false;
	        }
        }
    }

    /**
     * Fills the fields for dialog 2. Metadata counts as present only when it is non-null and not
     * the same object as TrackMetadata2.empty(). Artist, album and year are always set to empty
     * strings, so those sections stay hidden after this call.
     */
    void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        if (metadata != null && metadata != TrackMetadata2.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title, the item title and the song title are separated by two line
                // separators, which leaves a blank line between them.
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A stream status of 0 reads as offline and any other value as online. Four stat lines
            // follow: current and unique listeners, peak, max and bitrate.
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
                    Integer.valueOf(metadata.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
	/**
	 * Clears the pending markers first, so the saved state no longer asks for a fetch. It then
	 * posts the result to the handler, so the dialog work runs on the UI thread even when called
	 * from a task callback.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata2 metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null ) {
			handler.post(
				new Audio48917PlayTask(this, item, metadata)
			);
		}
	}
    
    /**
     * Any mode other than SHUFFLE shows the off icon; a missing icon view is ignored.
     */
    void updateShuffleIcon(PlaylistMode shuffleMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
	        switch (shuffleMode) {

	        case SEQUENTIAL:
	            iv.setImageDrawable(
	                getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            break;

	        case SHUFFLE:
	            iv.setImageDrawable(
	                getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	            break;

	        default:
	            iv.setImageDrawable(
	                getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            break;
	        }
	    }
    }
    
	/**
	 * Applies the mode to the local playlist first, then to the service's playlist, then updates
	 * the icon, preferences and toast. The local playlist is shuffled before the service's copy is
	 * checked, so hasSameOrder compares against the new order.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
        }
        if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				// The local playlist was just shuffled. The service's playlist is shuffled
				// separately only when hasSameOrder says its order differs.
				if (playlist != null ?
					!activePlaylist.hasSameOrder(playlist) : true)
					activePlaylist.shuffle();
			}
        }
		updateShuffleIcon(shuffleMode);
		
		// This preferences file is also read by getShuffleMode and getRepeatMode; commit writes it
		// synchronously.
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		
		// Menu paths pass null, so they change the mode without a toast.
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
    }
    
    /**
     * Each of the three modes has its own icon; any other value shows the off icon.
     */
    void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {

			case OFF:
				iv.setImageDrawable(
				    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				iv.setImageDrawable(
				    getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				iv.setImageDrawable(
				    getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				iv.setImageDrawable(
				    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
    }
    
	/**
	 * Unlike shuffle, the repeat mode goes straight to the service object and then to the local
	 * playlist, with the same icon, preference and toast steps after that.
	 */
	private void setRepeatMode(RepeatMode repeat, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
        }
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
        }
		
		updateRepeatIcon(repeat);
		
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
    }
    
    /**
     * Pause is shown only when playing is true and the service is playing this screen's playlist;
     * otherwise play is shown. For example, while the service plays another playlist, play stays
     * visible even though audio is running.
     */
    private void updatePlayButtons(boolean playing) {
        boolean isPlaylistPlaying = playing && isPlayingPlaylist();
        if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaylistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
			            
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaylistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
    }

    /**
     * True only when the cache service is bound, the source is non-empty, and a file exists at the
     * cached path for that source.
     */
    boolean isCached(String source) {
        return audioCacheService != null && source != null && source.length() > 0
            && new File(audioCacheService.getCachedFilePath(source)).exists();
    }
    
	/**
	 * A null source returns false, so a live item with no URI takes the empty-metadata path and is
	 * never fetched.
	 */
	private boolean differsFromLastHtml(String source) {
		return source != null && !source.equals(lastHtml);
	}
		
    /**
     * Makes index current, hands the playlist to the service and starts playback with a play
     * intent carrying TRACK_INDEX. It needs the list adapter to be set already, because getItem is
     * called on it directly; refreshListAdapter sets it.
     */
    void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null &&
			audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			// Auto play is turned off so that only the explicit start intent begins playback.
			audioService.setAutoPlay(false);
			Intent startIntent =
			    new Intent(audioService.getPlayAction(), null, this,
			        audioService.getClass());
			startIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
			startService(startIntent);
			// Dropping the cached title view makes the next updateSeekBar read the title from the
			// service again.
			trackTitleView = null;
			// When not yet connected, the service is bound with the same intent; otherwise the
			// seek bar is refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
    }

    // copies the service's track position and state into the new playlist,
    // then hands the playlist to the service
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing when either the service or the new playlist is null.
        if (audioService != null && newPlaylist != null) {
            Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist != null) {
                Playlist.prepareComparison();
                // Track position is carried over only when the service's playlist is not the
                // local playlist object. If it is not the same playlist as the new one either, the
                // early return leaves the service untouched and no setPlaylist happens.
                if (!existingPlaylist.equals(playlist)) {
                    if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackNum = existingPlaylist.getCurrentIndex();
                    // The service's stored index is trusted only while it still points at the item
                    // being played. Otherwise the item is looked up in the new playlist, first as
                    // an item and then by its source. -1 means not found, and an index is applied
                    // only if isValidIndex accepts it.
                    if (trackNum == -1 ||
                        !AudioItem.isSameItem(existingPlaylist.getItem(trackNum),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // Example: the service holds index 3, but its current item now sits at
                            // 5 in the new playlist. indexOf returns 5; if the item is not found
                            // as an object, indexOfUri matches it by URI.
                            trackNum = newPlaylist.indexOf(item);
                            if (trackNum == -1)
                                trackNum = newPlaylist.indexOfUri(item.getUri());
                        } else {
                            trackNum = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackNum))
                        newPlaylist.setCurrentIndex(trackNum);
                }
                // The service's player state is copied in both paths that reach this line, so the
                // list rows show the right play state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.commitPlaylist();
        }
    }
    
	/**
	 * Ignores null or empty text; the single Toast is created on first use.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
    }
    
    /**
     * Starts SetRingtoneService for one playlist item, passing the item, the playlist folder and
     * the sound type. Each failed precondition shows a long toast and returns: storage not
     * mounted, no playlist, an invalid index (which leaves item null), or a live stream. A
     * ringtone also needs isPhoneIdle to return true; notification and alarm types skip that
     * check.
     */
    private void setAsSound(int which, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(which))
					item = playlist.getItem(which);
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
				    Toast.LENGTH_LONG).show();
				return;
			}
			if (item != null) {
				if (item.getType().isLive()) {
					Toast.makeText(this,
					    getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
					    Toast.LENGTH_LONG).show();
					return;
				} else {
					// The phone check applies only to TYPE_RINGTONE; the other two types always go
					// through.
					if (isPhoneIdle() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
						svc.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svc.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
						startService(svc);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
						    Toast.LENGTH_LONG).show();
						return;
					}
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
				    Toast.LENGTH_LONG).show();
				return;
			}
        } else {
			Toast.makeText(this,
			    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
			    Toast.LENGTH_LONG).show();
			return;
        }
    }
    
	/**
	 * Maps the three RingtoneManager types to their labels and throws for any other value.
	 * setAsSound is only called with those three.
	 */
	private String ringtoneTypeLabel(int type) {
		String label = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
				
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
				
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
				
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
    }
    
    /**
     * The view is looked up lazily and cached; without the view the text is dropped.
     */
    private void setTotalTime(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
		    totalTimeView.setText(s);
		}
    }
    
	final void setCurrentTime(String s) {
		if ( currentTimeView == null ) {
		    currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
		    currentTimeView.setText(s);
		}
    }
    
	/**
	 * Stores an empty playlist shell with the same id and modes in the manager, then sends EXPAND
	 * with the four resource array ids and the file name. SAVE_AFTER_EXPANDING is set to true. A
	 * spinner is shown until PLAYLIST_EXPANDED, or an ERROR broadcast with ERROR_EXPANDING, hides
	 * it. The application context lets the intent outlive this activity.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio48916_PlaylistManager.class);
        Playlist test = new PlaylistBuilder(this)
        	.setId("Audio48916/playlist_396730_341420_48916")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (test != null) {
			Audio48916_PlaylistManager.setCurrentPlaylist(test);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio48916_track_files);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio48916_track_titles);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio48916_track_descriptions);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio48916_track_types);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48916_playlist.json");
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no shell was built, the current playlist is shown again instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
    }
    
	/**
	 * statusText is recorded even when the view is missing, so saved state still holds the text.
	 */
	final void setTrackTitle(String msg) {
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}

	/**
	 * Reads the mode from preferences, with OFF when it is not stored. valueOf never returns null
	 * and throws on an unknown stored name. The fallback chain (local playlist, then service, then
	 * OFF) is used only when no preferences object comes back.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeat = RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeat = audioService.getRepeatMode();
				} else {
					repeat = RepeatMode.OFF;
				}
			}
		}
		return repeat;
	}

	/**
	 * Same lookup as getRepeatMode, but for the shuffle mode, with SEQUENTIAL as the stored
	 * default and the final fallback.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffle = null;
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			shuffle = 
				PlaylistMode.valueOf(
				    prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					shuffle = audioService.getPlaylistMode();
				} else {
					shuffle = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return shuffle;
	}
	
    /**
     * updateSeekBar posts this to the seek bar one second later while the service is playing.
     */
    Runnable progressUpdater = new Audio48916ProgressUpdater(this);
	
    /**
     * Saves the first visible row and its top offset, plus the player state and current index when
     * a playlist exists. Example: row 12 is first and scrolled 40 px up, so listIndex is 12 and
     * listTop is -40. refreshListAdapter restores the first two values.
     */
    private void savePlaybackState() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
	    View listPosition = listView.getChildAt(0); // zero-based: first item is 0
	    int listTop = listPosition == null ? 0 : listPosition.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", listIndex);
	            editor.putInt("listTop", listTop);
	            if (playlist != null) {
	        	    editor.putString("playerState", playlist.getPlayerState().name());
	        	    editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            editor.commit();
			}
		}
    }

    /**
     * The service receiver starts this timer on Paused and stops it on Playing, Stopped and
     * Preparing; each stop also makes the current time visible again.
     */
    ProgressTimer progressTimer =
		new ProgressTimer(new Audio48916ProgressBlinkTask(this));

    /**
     * True only when both the service and the local playlist exist and the service holds the same
     * playlist.
     */
    final boolean isPlayingPlaylist() {
		return
			audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns true when there is no TelephonyManager or when the phone type is anything other than
     * PHONE_TYPE_NONE.
     */
    private boolean isPhoneIdle() {
		TelephonyManager tm =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Chooses the share text in order. First comes the service's track title, unless it is the
     * no_track placeholder, with a space and the URI added for a remote item. Next is describeItem
     * for the local current item. Last comes listening_to with the app title, used when the text
     * is still empty.
     */
    private Intent buildShareIntent() {
    	String msg = "";
    	if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
	    		msg = getString(R.string.listening_to, title);
	    	}
	    	AudioItem item = audioService.getCurrentItem();
	    	if (item != null) {
	    		if (item.isRemote()) {
	    			if (msg.length() > 0)
	    				msg += " ";
	    			msg += item.getUri();
	    		}
	    	}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		msg = describeItem(playlist.getCurrentItem());
    	}
    	if (msg.length() == 0) {
    		msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
    	}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

    	return shareIntent;
    }

    /**
     * If the menu is not built yet, the request is remembered in startProgressWhenReady and
     * replayed by onCreateOptionsMenu; otherwise the refresh item shows an indeterminate progress
     * view.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
    }

    /**
     * Clears the deferred flag as well, so a later menu rebuild does not bring the spinner back.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
    }

    /**
     * Finds the seek bar again and disables it unless the service is playing this playlist. With a
     * track, it sets the maximum to the duration, the progress to the position (0:00 when -1), and
     * the total time (0:00 when -1). It schedules the updater for one second later while playing,
     * attaches the seek listener and syncs the buttons.
     */
    final void updateSeekBar() {
		int position = 0;
		int duration = 0;
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
				return;
			} else {
				seekBar.setEnabled(true);
			}
			if (audioService.hasTrack()) {
				duration = audioService.getDuration();
				seekBar.setMax(duration);
				// The title is taken from the service only when no title view is cached;
				// playTrackAt clears that cache to force this.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormat.format(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				duration = audioService.getDuration();
				if (duration != -1) {
					setTotalTime(TimeFormat.format(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new Audio48917SeekListener(this));
			updatePlayButtons(audioService.isPlaying());
		}
    }

    private ServiceConnection playbackConnection = new Audio48916PlaybackConnection(this);

    private ServiceConnection cacheConnection = new Audio48916CacheConnection(this);

    /**
     * The intent carries only the file name, so the playlist to save is handed to the manager
     * through setCurrentPlaylist first.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.action.SAVE", null,
            this, Audio48916_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48916_playlist.json");
        Audio48916_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
		// The hooks run before super, while the activity is still in its normal state.
		ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play hands the playlist to the service and starts at the playlist's current index (0 without
     * a playlist), with player type 0. Prev and next go to the service when it is playing this
     * playlist; otherwise they move the local cursor and redraw the list. The two indicator boxes
     * cycle the modes.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent startIntent =
					    new Intent(audioService.getPlayAction(), null, this,
					        audioService.getClass());
					int trackNum = 0;
					if (playlist != null)
						trackNum = playlist.getCurrentIndex();
					startIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
					    trackNum);
					startIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE",
					    0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent =
					    new Intent(audioService.getPauseAction(), null, this,
					        audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent =
					    new Intent(audioService.getStopAction(), null, this,
					        audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent =
					    new Intent(audioService.getPrevAction(), null, this,
					        audioService.getClass());
					startService(intent);
				} else if (playlist != null){
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
					    Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent =
					    new Intent(audioService.getNextAction(), null, this,
					        audioService.getClass());
					startService(intent);
				} else if (playlist != null){
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
					    Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode shuffle = getShuffleMode();
				if (shuffle == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, 
						getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, 
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				// Each click moves one step: OFF, then ONE_TRACK, then ALL_TRACKS, then back to
				// OFF.
				switch (repeat) {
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
     * The item id carries the list row position given in onCreateContextMenu, and the group id
     * picks the action. An id of -1, or an unknown group, goes to super. A disabled sound or share
     * flag still counts as handled, so the event is consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int index = item.getItemId();
		if (index != -1) {

	        // Row position plus listOffset gives the playlist index used by every case below.
	        index += listOffset;
            switch (item.getGroupId()) {

				case 1:
	                if (ringtoneEnabled)
	                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					handled = true;
	                break;

				case 2:
	                if (notificationEnabled)
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					handled = true;
	                break;

				case 3:
	                if (alarmEnabled)
	                    setAsSound(index, RingtoneManager.TYPE_ALARM);
					handled = true;
	                break;

				case 4:
	                if (shareEnabled) {
	                    Intent shareIntent = null;
	                    if (playlist != null) {
							AudioItem item1 = playlist.getItem(index);
							if (item1 != null) {
								String msg = describeItem(item1);
								if (msg.length() == 0)
									msg = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, actionBarStyle));

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
							startActivity(shareIntent);
	                }
					handled = true;
	                break;

				case 6:
					// show track info
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							item1.getType().isLive();
							trackInfoItem = item1;
							// Showing dialog 3 makes onPrepareDialog start the fetch for
							// trackInfoItem.
							showDialog(3);
						}
					}
					handled = true;
					break;

				case 11:
					// download and set up autoplay
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							boolean isDownloadable = item1.isCacheable();
							boolean isStream = item1.getType().isLive();
							// Only cacheable items that are not live streams are downloaded. Case
							// 11 differs from case 12 only in the last download argument and in
							// the AUTOPLAY extra, which is true here.
							if (isDownloadable && !isStream) {
								if (audioCacheService != null) {
									audioCacheService.download(item1.getUri(), false, true);
								} else {
									// Without a bound cache service, the request goes to
									// AudioCacheService as a DOWNLOAD intent carrying the URI.
									Intent startIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									startIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item1.getUri());
									startIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
									startService(startIntent);
								}
							}
						}
					}
					handled = true;
					break;

				case 12:
					// download
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							boolean isDownloadable = item1.isCacheable();
							boolean isStream = item1.getType().isLive();
							if (isDownloadable && !isStream) {
								if (audioCacheService != null) {
									audioCacheService.download(item1.getUri(), false, false);
								} else {
									Intent startIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									startIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item1.getUri());
									startIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
									startService(startIntent);
								}
							}
						}
					}
					handled = true;
					break;

				case 13:
					// cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					handled = true;
					break;

				case 14:
	                // play
	                playTrackAt(index);
					handled = true;
					break;

				case 15:
		            // play
		            playTrackAt(index);
					handled = true;
			        break;
		            
				case 16:
		            // pause
	                if ( audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
			            Intent intent =
			                new Intent(audioService.getPauseAction(), null, this,
			                    audioService.getClass());
			            startService(intent);
					}
		            handled = true;
		            break;
		            
				case 17:
		            // stop
	                if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
			            Intent intent =
			                new Intent(audioService.getStopAction(), null, this,
			                    audioService.getClass());
			            startService(intent);
					}
		            handled = true;
		            break;
		            
				case 18:
		            // reset
					if (audioService != null && playlist != null) {
						boolean handled1 = false;
		                if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index)) {
							audioService.commitPlaylist();
							audioService.setAutoPlay(false);
			                audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getTrackUri(index), 0);
							}
							handled1 = true;
		                } else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackUri(index), 0);
							handled1 = true;
						}
						if (handled1) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
		            break;
		            
				case 19:
		            // delete from cache
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item1.getUri());
							} else {
								Intent startIntent =
									new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra(
									"com.briritor.devlancar.barokah354.extra.FROM_URI", item1.getUri());
								startService(startIntent);
							}
						}
					}
					handled = true;
		            break;
		            
				default:
		            handled = super.onContextItemSelected(item);
	                break;
            }
            
		} else {
            handled = super.onContextItemSelected(item);
		}
        
        return handled;
    }

    /**
     * Builds the menu only for a valid playlist index. The item ids are the raw row position, and
     * onContextItemSelected adds listOffset back. The ringtone entry also needs isPhoneIdle, and
     * the info entry needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
				    R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(
				    R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneIdle()) {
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
     * Dialog 0 is the about box, 2 shows track info and 3 is the fetch progress. The view for
     * dialog 2 is kept in trackInfoView so onPrepareDialog can fill it each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog =  null;
        switch (id) {
            
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
		    	break;
		        
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio48916ClickListener(this))
                    .setOnCancelListener(new Audio48916DismissListener(this))
                    .create();
                break;
                
            case 3: // get track info
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog goes through Audio48916TaskCancelListener.
				pd.setOnCancelListener(new Audio48916TaskCancelListener(this));
				dialog = pd;
	        	break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
	/**
	 * The share item gets a provider with a history file and an intent built from the current
	 * state; the intent is fixed until the menu is built again. The refresh item is kept only when
	 * needRefreshAction is set.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			final com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider ap = (ShareActionProvider)item.getActionProvider();
				if (ap != null) {
					ap.setShareHistoryFileName("share_history.xml");
					ap.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		mi.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			// refreshMenuItem is set before the deferred request is replayed, so
			// showRefreshProgress can attach the spinner now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	protected void onDestroy() {
		// Clears the fetch state, drops the service reference and releases the background
		// drawables after the hooks and super have run.
		ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	/**
	 * which is listOffset plus the row position; a negative value is not played, but super is
	 * still called.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		int which = listOffset + position;
		if (which >= 0) {
	        playTrackAt(which);
		}
        super.onListItemClick(l, v, position, id);
    }
 
    /**
     * Refresh saves the scroll position before asking for an expand, so the position survives the
     * adapter swap. The shuffle cases leave handled false, so those items are also passed to
     * ActionBarHelper and then to super. The repeat cases count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent =
					    new Intent(audioService.getStopAction(), null, this,
					        audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
	            
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
	            
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
	            
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
	            
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
	            
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null );
					handled = true;
				}
				break;
	            
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null );
					handled = true;
				}
				break;
	            
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null );
					handled = true;
				}
				break;
	            
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
	    }
        if (!handled) {
	        handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
		        handled = super.onOptionsItemSelected(item);
			}
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
		// Saving on every pause means a process death after this point still keeps the list
		// position and track.
		ActivityHooks.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }
    
    /**
     * For dialog 2, it fills five sections only when showingTrackInfo is set and the view exists.
     * Each heading, divider line and text is shown only for a non-empty value. For dialog 3, it
     * starts the right fetch for trackInfoItem, or posts a toast task when there is none.
     */
    @Override
    protected void onPrepareDialog (int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
	                CharSequence text;
	                // An empty title shows the track_has_no_title string instead of leaving the
	                // text blank.
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                    text = trackInfoTitle;
	                } else {
	                    text = getString(R.string.track_has_no_title);
	                }
	                tv.setText(text);
	            }
                
                {
                	View heading = trackInfoView.findViewById(R.id.artist_heading);
                	View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}
				}
                
                {
                	View heading = trackInfoView.findViewById(R.id.album_heading);
                	View line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}
				}
                
                {
                	View heading = trackInfoView.findViewById(R.id.year_heading);
                	View line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}
				}
                
                {
                	View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                	View line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}
				}
                
                {
                	View heading = trackInfoView.findViewById(R.id.description_heading);
                	View line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted so it runs after layout, once the
								// description's height is known.
								sv.post(new Audio48916ScrollTask(this, sv));
							}
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}
				}
                
            }
        } else if (id == 3) {
			final AudioItem item = trackInfoItem;
            if (item != null) {
				if (item.getType().isLive()) {
					// A live item is fetched over the network unless its URI equals lastHtml; in
					// that case empty metadata is posted straight away.
					if (differsFromLastHtml(item.getUri())) {
						trackInfoItem = item;
						Audio48916TrackCallback taskCallback = new Audio48916TrackCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(taskCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, TrackMetadata2.empty());
					}
				} else {
					trackInfoItem = item;
					Audio48916InfoCallback taskCallback = new Audio48916InfoCallback(this, item);
					// Assets are read through a file descriptor from the asset manager; other
					// items go to FileTask with their URI.
					if (item.isAsset()) {
						MetadataRetrieverTask task = new MetadataRetrieverTask(taskCallback);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Example: folder audio and URI a.mp3 give audio/a.mp3; a null or
							// empty folder leaves the URI unchanged.
							if (!(folder == null || "".equals(folder))) {
								filename = folder + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(
									new Audio48916InfoRunnable(this, item)
								);
							}
						}
					} else {
						FileTask task = new FileTask(taskCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
        		if (handler != null) {
					handler.post(
						new Audio48916ToastTask(this)
					);
				}
        	}
        }
    }
    
    /**
     * Checks the submenu entries for the stored shuffle and repeat modes each time the menu is
     * shown; for repeat, the default label sits with OFF, so any other value checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            Menu submenu = item.getSubMenu();
            if (submenu != null) {
				final int idEveryone = getShuffleMode() == PlaylistMode.SEQUENTIAL ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                com.actionbarsherlock.view.MenuItem target = submenu.findItem(idEveryone);
            	if (target != null) {
					target.setChecked(true);
            	}
            }
        }

        com.actionbarsherlock.view.MenuItem item2 = menu.findItem(R.id.repeat_mode);
        if (item2 != null) {
            Menu submenu = item2.getSubMenu();
            if (submenu != null) {
				final int idEveryone;
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
					default:
					case OFF:
						idEveryone = R.id.repeat_mode_off;
				   	break;
					case ONE_TRACK:
						idEveryone = R.id.repeat_mode_single;
				   	break;
					case ALL_TRACKS:
						idEveryone = R.id.repeat_mode_all;
				   	break;
				}
                
                com.actionbarsherlock.view.MenuItem target = submenu.findItem(idEveryone);
            	if (target != null) {
					target.setChecked(true);
            	}
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed. EXPANDED status expands again from resources, and
     * SAVED status loads the file with a 24-hour limit of 86,400,000 ms; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
		if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus temp = Audio48916_PlaylistManager.readStatus(this);
			if (temp == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (temp == PlaylistStatus.SAVED) {
				long cacheInterval = 24 * 60 * 60 * 1000L;
				loadPlaylist(cacheInterval);
			}
		}
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume, when the list exists and can take the state.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is applied once and then cleared, so a later resume keeps the user's scroll
        // position.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys here must match the ones onCreate reads. GettingTrackInfo is written only while a
     * fetch is pending. TrackInfoScrollY is written only while the dialog is showing; otherwise
     * onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int y = scrollView.getScrollY();
                this.trackInfoScrollY = y;
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds to AudioService with the START action and player type 0 unless a bind is already
        // connected or requested. It registers each of the three receivers once, guarded by null
        // checks that onStop resets. It finishes with updateSeekBar, which disables the bar until
        // the service is playing this playlist.
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this,
                AudioService.class);
			intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection,
                Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // The service receiver listens for state, now-playing text, position, track change and
            // error broadcasts.
            IntentFilter filter =
                    new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
	        IntentFilter filter =
	            new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	            registerReceiver(setRingtoneReceiver, filter);
			}
        }
        if (playlistManagerReceiver == null) {
	        IntentFilter filter =
	            new IntentFilter("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver,
	                filter);
			}
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache task, unbinds, unregisters the receivers and drops cached views. Nulling
     * the receivers lets the next onStart register them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
		if (playlistExpandable) {
		    if (!Audio48916_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylistFile();
			}
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
        // Unbinding when only a bind request is pending keeps it paired with the bindService call
        // made earlier.
        if (serviceConnected || bindRequested) {
            unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
		ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio48916 audio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// cache broadcasts need no update in this screen
		}
	}

	/**
	 * Ignores every broadcast unless the service is playing this screen's playlist. STATE_CHANGED
	 * must carry a PlayerState name in its STATE extra, because valueOf throws for a null or
	 * unknown value.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio48916 audio;

		public AudioServiceReceiver(
			Audio48916 audio) {
				
	        super();
	        this.audio = audio;
	    }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (audio.isPlayingPlaylist()) {
				if ("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED".equals(action)) {
					String stringState =
					    intent
					        .getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
					int playerType =
					    intent.getIntExtra(
					        "com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
					PlayerState state = PlayerState.valueOf(stringState);
					// Playing refreshes the seek bar, shows pause and stops the blink. Paused
					// starts the blink. Stopped resets progress and time and blanks the title
					// unless it is the placeholder. Preparing takes the title from the service and
					// resets progress.
					switch (state) {
						case Playing:
							audio.updateSeekBar();
							audio.updatePlayButtons(true);
							if (audio.progressTimer != null) {
								if (audio.currentTimeView != null) {
									audio.progressTimer.stop();
									audio.currentTimeView.setVisibility(View.VISIBLE);
								}
							}
							break;
						case Paused:
							audio.updatePlayButtons(false);
							if (audio.progressTimer != null) {
								audio.progressTimer.start();
							}
							break;
						case Stopped:
							if (audio.seekBar == null) {
								audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
							}
							if (audio.seekBar != null)
								audio.seekBar.setProgress(0);
							audio.setCurrentTime("0:00");
							audio.updatePlayButtons(false);
							if (audio.progressTimer != null) {
								if (audio.currentTimeView != null) {
									audio.progressTimer.stop();
									audio.currentTimeView.setVisibility(View.VISIBLE);
								}
							}
							if (audio.statusText != null &&
								!audio.statusText.equals(audio.getString(R.string.no_track))) {
								audio.setTrackTitle("");
							}
							break;
						case Preparing:
							if (audio.audioService != null) {
								audio.setTrackTitle(audio.audioService.getTrackTitle());
							}
							audio.updatePlayButtons(true);
							if (audio.progressTimer != null) {
								if (audio.currentTimeView != null) {
									audio.progressTimer.stop();
									audio.currentTimeView.setVisibility(View.VISIBLE);
								}
							}
							if (audio.seekBar != null)
								audio.seekBar.setProgress(0);
							audio.setCurrentTime("0:00");
							break;
					}
					// After any state change the list is redrawn, so each row shows the new play
					// state.
					BaseAdapter fla = (BaseAdapter) audio.getListAdapter();
					if (fla != null) {
						fla.notifyDataSetChanged();
					}
				} else if ("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED".equals(
					action)) {
						
					// A position update is applied only while a seek bar is cached; after onStop
					// it is skipped until updateSeekBar runs again.
					if (audio.seekBar != null) {
						int position =
						    intent.getIntExtra(
						        "com.briritor.devlancar.barokah354.extra.SEEK_POSITION", 0);
						audio.seekBar.setProgress(position);
						audio.setCurrentTime(TimeFormat.format(position));
					}
				} else if ("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text =
					    intent.getStringExtra("com.briritor.devlancar.barokah354.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track placeholder. Other text is blanked while the
					// service is stopped and the current title is not already the placeholder.
					if (text == null || text.length() == 0) {
						text = audio.getString(R.string.no_track);
					} else if (audio.audioService != null &&
						audio.audioService.getState() == PlayerState.Stopped &&
						audio.statusText != null &&
						!audio.statusText.equals(audio.getString(R.string.no_track))) {
						text = "";
					}
					audio.setTrackTitle(text);
				} else if ("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED".equals(
					action)) {
					// nothing to update for a track change
				} else if ("com.briritor.devlancar.barokah354.broadcast.ERROR".equals(action)) {
					String errorMessage =
					    intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						audio.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Takes in playlists the manager has loaded or expanded. PLAYLIST_NOT_LOADED starts an expand
	 * from resources, and an ERROR with ERROR_EXPANDING hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio48916 audio;

		public PlaylistManagerReceiver(
			Audio48916 audio) {
				
	        super();
	        this.audio = audio;
	    }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// hand the new playlist to the service only if it has none or the same one
				boolean updateService = true;
				// Decided before the local playlist is replaced, so it compares with the old one.
				// It is false when there is no service or the service holds a different playlist,
				// and true when the service has none or the same one. Because it is false without
				// a service, the later setPlaylist call never runs on null.
				if (audio.audioService == null ||
					audio.audioService.getPlaylist() != null &&
					!audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
					updateService = false;
				}
				// The modes are read from preferences before the swap, so the new playlist takes
				// the user's choice rather than its own.
				RepeatMode repeatMode = audio.getRepeatMode();
				PlaylistMode shuffleMode = audio.getShuffleMode();
				Playlist playlist =
					Audio48916_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
			        audio.playlist = playlist;
			        audio.playlist.setRepeatMode(repeatMode);
			        audio.playlist.setPlaylistMode(shuffleMode);
					audio.syncServicePlaylist(audio.playlist);
					ListView listView = audio.getListView();
					audio.refreshListAdapter(listView);
					audio.updateShuffleIcon(audio.getShuffleMode());
					audio.updateRepeatIcon(audio.getRepeatMode());
					audio.savePlaylistFile();
					if (updateService) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.commitPlaylist();
					}
					audio.updateSeekBar();
					// If the service is paused on this playlist, the blink timer starts so the
					// paused time flashes.
					if (audio.audioService != null) {
						if (audio.isPlayingPlaylist()) {
							if (audio.audioService.getState() ==
								PlayerState.Paused) {
								if (audio.progressTimer != null) {
									audio.progressTimer
									    .start();
								}
							}
						}
					}
				}
			} else if ("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				audio.expandPlaylist();
			} else if ("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same as PLAYLIST_LOADED but without saving or the seek bar step; the spinner is
				// hidden even when the manager returned no playlist.
				boolean updateService = true;
				if (audio.audioService == null ||
					audio.audioService.getPlaylist() != null &&
					!audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
					updateService = false;
				}
				RepeatMode repeatMode = audio.getRepeatMode();
				PlaylistMode shuffleMode = audio.getShuffleMode();
				Playlist playlist =
					Audio48916_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
			        audio.playlist = playlist;
			        audio.playlist.setRepeatMode(repeatMode);
			        audio.playlist.setPlaylistMode(shuffleMode);
					audio.syncServicePlaylist(audio.playlist);
					ListView listView = audio.getListView();
					audio.refreshListAdapter(listView);
					audio.updateShuffleIcon(audio.getShuffleMode());
					audio.updateRepeatIcon(audio.getRepeatMode());
					if (updateService) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.commitPlaylist();
					}
				}
				audio.hideRefreshProgress();
			} else if ("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do once the playlist is saved
			} else if ("com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status =
					intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
				if (status != null) {
				    // valueOf throws for an unknown status name; any status other than
				    // ERROR_EXPANDING is ignored.
				    PlaylistStatus status_ = PlaylistStatus.valueOf(status);
				    switch (status_) {
				        case ERROR_EXPANDING:
							audio.hideRefreshProgress();
				            break;

				        default:
				            break;
				    }
				}
			}
		}
	}

	/**
	 * Registered in onStart for the set and error broadcasts from SetRingtoneService.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio48916 audio;

		public SetRingtoneReceiver(
			Audio48916 audio) {
				
	        super();
	        this.audio = audio;
	    }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// neither result is reported in this screen
			if ("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
