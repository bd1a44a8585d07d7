/*
 * Shows a playlist of audio tracks and drives the AudioService that plays them. onCreate either
 * builds the playlist directly from resource arrays or, when Playlist.isExpandable says so, asks
 * Audio48789_PlaylistManager to load or expand it; the result returns as a broadcast to
 * Audio48789$PlaylistManagerReceiver. onStart binds the player service and registers that receiver
 * along with the service and ringtone receivers, and onStop undoes all of this and saves an
 * expandable playlist. The activity and its receivers share playlist, audioService and the cached
 * views, and isPlaylistActive decides whether an action drives the service or only moves the local
 * selection. Track info is fetched when dialog 3 is prepared and kept in the trackInfo fields that
 * fill dialog 2.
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

@SuppressWarnings("deprecation")
public class Audio48789 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows the home-as-up
	 * arrow.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
	static boolean firstLaunch = true;

	/**
	 * -1 means not resolved yet. onCreate fills it from ActionBarHelper once, and onStart
	 * reapplies it to the action bar.
	 */
	int themeId = -1;
    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState; onResume
     * applies it once and then clears it.
     */
    private Parcelable listState;
	/**
	 * Added to list positions to get playlist indices in clicks and in both context menu methods.
	 * It is private and not assigned in this class, so it stays 0.
	 */
	private int listOffset;
	private boolean retainedConfig;
    /**
     * True when the playlist comes from Audio48789_PlaylistManager rather than being built in
     * onCreate. It gates saving in onStop and reloading in onRestart, and it survives recreation
     * through the saved state.
     */
    private boolean playlistExpandable;
    
    /**
     * The action bar refresh item. It is null before the menu exists or when needRefreshAction is
     * false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshing runs before refreshMenuItem exists, so onCreateOptionsMenu can start
     * the spinner once the item is created.
     */
    private boolean refreshPending;
	/**
	 * Whether the options menu keeps the refresh item; onCreate derives it from the playlist's
	 * expandability.
	 */
	private boolean needRefreshAction;

	/**
	 * When true, the next updateListView may start track 0 on the service and then clears the
	 * flag; onCreate resets it to false.
	 */
	boolean needsResync;

    /**
     * Used to bind the player service in onStart and playTrack, and to unbind it in onStop.
     */
    private ServiceConnection serviceConnection = new PlayerConnection48789(this);
    private ServiceConnection cacheServiceConnection = new CacheConnection48789(this);

    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Audio48789$PlaylistManagerReceiver playlistReceiver;
    private Audio48789$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * One toast that showToast reuses, so a new message replaces the text on screen instead of
     * queuing another toast.
     */
    private Toast toast = null;

    /**
     * Switches for the context menu's sound and share entries and for the options-menu share item.
     * They are private and not changed in this class, so all stay true.
     */
    private boolean notificationEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Created along with the activity, so runnables posted to it run on the thread that built the
	 * activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate; it stays -1 when no default display is returned.
	 */
	private int rotation = -1;

	/* package */String statusText;
	/* package */int trackInfoScrollY;
	/* package */ String trackInfoTitle;
	/* package */ String trackInfoAlbum;
	/* package */ String trackInfoArtist;
	/* package */ String trackInfoYear;
	/* package */ String trackInfoShoutcast;
	/* package */ String trackInfoDescription;
    /**
     * Stopped by refreshPositionTimer, which then forces the elapsed-time view visible, and
     * started by pausePositionTimer when playback pauses.
     */
    ProgressTimer positionUpdater = new ProgressTimer(new VisibilityToggleTask48789(this));
	private View trackInfoView;
	
	/**
	 * Null until the player service connects, and set to null again in onDestroy. Code here checks
	 * it first, either directly or through isPlaylistActive.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio48789$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * The item whose track info is being fetched. It is saved as GettingTrackInfo across
	 * recreation and cleared when the fetch ends or fails.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running metadata fetch; onDestroy cancels it and postTrackInfo clears it.
	 */
	TrackInfoTask trackInfoTask;
	/* package */ volatile String lastBad7Html;
    
	/**
	 * The list shown on screen. It may differ from the playlist the service plays, which is what
	 * isPlaylistActive compares.
	 */
	Playlist playlist;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean showingTrackInfo;
	/**
	 * bindRequested stops onStart from binding twice while a connection is pending; onStop clears
	 * both flags when it unbinds.
	 */
	private boolean bindRequested = false;
	boolean serviceBound = false;
	boolean pendingRefresh = false;
	boolean connected;
	PlaylistExpandTask expandTask;
	private CacheRefreshTask3 metadataTask;



	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The playback controls come from a ViewStub. setInflatedId(-1), the value of View.NO_ID,
        // lets the inflated layout keep its own root id.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
        	musicControls.setLayoutResource(R.layout.music_controls);
        	musicControls.setInflatedId(-1);
        	View inflated = musicControls.inflate();
        	if (inflated == null) {
        		musicControls.setVisibility(View.GONE);
        	} else {
				TextView musicTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (musicTitle != null) {
					try {
						// A color string that ColorParser rejects is ignored, and the title keeps
						// its layout color.
						musicTitle.setTextColor(ColorParser.parseColor("#ff0019"));
					} catch (IllegalArgumentException e) {
						// ignore
					}
				}
        	}
        }
		// Buttons are looked up after the stub is inflated, and any button that is missing is
		// skipped rather than causing a failure.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) button.setOnClickListener(this);
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);

		
		// Resolved only once per instance.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
	
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
        this.backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(),
					R.drawable.audio48789_background_image);
        }
        View scrim = findViewById(R.id.background_frosting);
        if (scrim != null) {
			scrim.setBackgroundColor(0x7F333333);
        }

		boolean restoringTrackInfo;
		// Restores the track info dialog state, the title text and the refresh flags that
		// onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String restoredHtmlMessage = "got mLastBad7Html: " + lastBad7Html;
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Restoring counts both when a fetch was in progress and when the info dialog was
			// open.
			restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		
		needsResync = false;
		// When the manager is idle, the playlist is either requested from it or built here. When
		// it is busy, its pending broadcast will supply the playlist to the receiver.
		if (!Audio48789_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.isExpandable(this,
							R.array.Audio48789_track_types,
							R.array.Audio48789_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 0 while track info is being restored, and otherwise 24 * 60 *
				// 60 * 1000 = 86,400,000 ms, one day. A NOT_LOADED reply makes the receiver call
				// expandPlaylist.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0L : 24 * 60 * 60 * 1000L);
			} else {
				// A list that can't be expanded is built at once from the resource arrays with the
				// stored modes, then shown.
				playlist = new PlaylistBuilder(this).setId("Audio48789/playlist_396730_341420_48789")
                        .setTracks(this,
                                R.array.Audio48789_track_files,
								R.array.Audio48789_track_titles,
								R.array.Audio48789_track_descriptions,
								R.array.Audio48789_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// Only a fresh start recomputes expandability here; after recreation the restored
			// flags are kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable =
						Playlist.isExpandable(this,
								R.array.Audio48789_track_types,
								R.array.Audio48789_track_files);
			}
			// Shows the spinner now, or marks it pending until the menu exists.
			if (Audio48789_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ScreenHelper.setup(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) rotation = display.getRotation();
    }

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		
		this.playerType = PodcastPreferences.getPlayerType(this);

		// Binding happens only once, and bindRequested covers the gap before the connection
		// reports back. The START action and PLAYER_TYPE 0 travel with the bind intent.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
	        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop unregisters and
		// nulls it, so registrations stay paired across start and stop.
		if (audioServiceReceiver == null) {
	        IntentFilter myFilter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
	        myFilter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        myFilter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
	        myFilter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
	        myFilter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
	        myFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio48789$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, myFilter);

		}

		if (setRingtoneReceiver == null) {
	        IntentFilter myFilter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
	        myFilter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
	        myFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio48789$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, myFilter);
		}
					        
		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Audio48789$PlaylistManagerReceiver(this);
		    if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}
		
        // Refreshes the controls for the service's current state. While audioService is null, this
        // only disables the seek bar.
        updatePlaybackUi();

	}


	@Override
    protected void onStop() {
        super.onStop();
        
		// An expandable playlist is saved unless the manager is itself saving or expanding.
		if (playlistExpandable) {
			boolean expanding = Audio48789_PlaylistManager.isSavingOrExpanding(this);
			if (!expanding) savePlaylist();
		}
        if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
		// Unbinds even while the bind is still pending, and resets both flags so the next onStart
		// binds again.
		if (serviceBound || bindRequested) {
        	unbindService(serviceConnection);
        	serviceBound = false;
        	bindRequested = false;
        }

		if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver =  null;
        }
        
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

		// Drops the cached views so they are looked up again; setTrackTitle and updatePlaybackUi
		// refill them.
		this.trackTitleView = null;
		this.seekBar = null;
		
		// Clears the spinner and the pending flag, because the receivers that would end it are now
		// unregistered.
		hideRefreshing();
        
        ActivityHooks.onStop(this);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only an expandable playlist is refreshed here. An EXPANDED status runs expandPlaylist
		// again, SAVED reloads the file if it is under one day old, and any other status leaves it
		// alone.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio48789_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}


	@Override
	protected void onPause() {
        ActivityHooks.onPause(this);
		super.onPause();
		// Saves the scroll position and playback state every time the activity leaves the
		// foreground.
		savePlaybackState();
		retainedConfig = false;
	}

	/**
	 * Stores the first visible row and its top offset in pixels; for example, a first row scrolled
	 * 20 px up gives listTop -20, and updateListView passes both values to setSelectionFromTop.
	 * The player state and current index are written only when a playlist exists.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		
		View v = getListView().getChildAt(0);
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

	@Override
	protected void onResume() {
		super.onResume();

		// Applies the list state saved earlier exactly once, then clears it so later resumes keep
		// the live scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}


	@Override
	protected void onDestroy() {
        ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		// Cancels any track info fetch and drops the pending item and the service reference.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

    	// Detaches the background drawables from the image view and drops the view.
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}


	/**
	 * True only for a non-null value that differs from lastBad7Html; for example, null gives
	 * false, and any non-null value gives true while lastBad7Html is null.
	 */
	boolean differsFromLastHtml(String v) {
		return v != null && !v.equals(lastBad7Html);
	}

	/**
	 * False when the cache service is not bound or the URI is null or empty. Otherwise it checks
	 * that a file exists at the path audioCacheService.getCachedFilePath returns for the URI.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Registers a playlist that has only an id, modes and owner as the manager's current playlist.
	 * It then sends the track resource ids, the file name and SAVE_AFTER_EXPANDING true, and the
	 * receiver handles the PLAYLIST_EXPANDED reply.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio48789_PlaylistManager.class);
		PlaylistBuilder playlistBuilder = new PlaylistBuilder(Audio48789.this);
		Playlist newPlaylist = playlistBuilder.setId("Audio48789/playlist_396730_341420_48789")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		
		if (newPlaylist != null) {
			Audio48789_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio48789_track_files);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio48789_track_titles);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio48789_track_descriptions);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio48789_track_types);
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
					"Audio48789_playlist.json");
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			Toast.makeText(Audio48789.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	
	/**
	 * Asks the manager to read the saved JSON file, passing the maximum age. The receiver handles
	 * PLAYLIST_LOADED, and PLAYLIST_NOT_LOADED makes it call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.action.LOAD", null, this,
				Audio48789_PlaylistManager.class);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48789_playlist.json");
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * With no menu item yet, only refreshPending is set; onCreateOptionsMenu calls this again once
	 * the item exists.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Clears the spinner if the item exists and drops the pending flag in every case, so a later
	 * menu creation won't restart the spinner.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built now, so it reflects the track that is current when the menu is
		// created.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set, and a spinner requested
		// earlier is started here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) showRefreshing();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The text comes from the service's track when the service has one, otherwise from the
	 * playlist's current item. For example, service title "Song" on a remote item gives the
	 * listening_to text for "Song", a space, then the item URI; when nothing is found, the action
	 * bar title is used.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasTrack()) {
	    	String title = audioService.getTrackTitle();
	    	if (title != null && title.length() > 0 &&
	    			!title.equals(getString(R.string.no_track))) {
	    		trackTitle = getString(R.string.listening_to, title);
	    	}
		
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (trackTitle.length() > 0) trackTitle += " ";
				trackTitle += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
    		trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(Audio48789.this, themeId));
    	}
		Intent intent = new Intent(Intent.ACTION_SEND);    
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		
		return intent;
	}
	
    /**
     * True unless a TelephonyManager exists and reports PHONE_TYPE_NONE, so a null manager counts
     * as having phone service.
     */
    private boolean hasPhoneService() {
    	boolean success = true;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) success = false;
        return success;
    }

    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Negative adjusted positions are ignored.
    	int adjustedPosition = listOffset + position;
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

    /**
     * Sets the local current index, then reads the row's item through the adapter at the same
     * position. Nothing else happens without an item or a bound service.
     */
    void playTrack(int position) {
		if (playlist != null) playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				// Sends the play action with TRACK_INDEX after committing the playlist. Clearing
				// trackTitleView makes updatePlaybackUi take the title from the service. When the
				// service isn't bound, the activity binds with the same intent.
				audioService.setAutoPlay(false);
	            Intent intent = new Intent(audioService.getPlayAction(), null,
	            		Audio48789.this, audioService.getClass());
	            intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", position);
	            startService(intent);
	            this.trackTitleView = null;
	            if (!serviceBound) {
		        	bindRequested = true;
				    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	            } else {
		        	updatePlaybackUi();
	            }
			}
		}
    }

	/** Hands the current playlist to the service, keeping its current track and player state. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist musicPlaylist = audioService.getPlaylist();
			if (musicPlaylist != null) {
				// Called before equals. This compares against the activity's own playlist field,
				// not newPlaylist, and when they are equal the stored index is not remapped.
				Playlist.prepareComparison();
				if (!musicPlaylist.equals((Object) playlist)) {
					// A playlist with a different identity is left untouched and nothing is handed
					// to the service.
					if (!musicPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = musicPlaylist.getCurrentIndex();
					// The stored index is kept only when it points at the service's current item.
					// Otherwise it is looked up in the new playlist, first by item and then by
					// currentItem.getUri(), and it is -1 when the service has no current item.
					if (index == -1 || !AudioItem.isSameItem(musicPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// Applied only when newPlaylist.isValidIndex(index) is true; otherwise the new playlist
					// keeps its own selection.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Reached whenever the service had a playlist that wasn't rejected above, so the
				// new playlist takes the service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}

	/**
	 * Registers playlist as the manager's current playlist before starting the SAVE action, using
	 * the same file name that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48789.PlaylistManager.action.SAVE", null,
				Audio48789.this, Audio48789_PlaylistManager.class);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48789_playlist.json");
		Audio48789_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		
		// Every key here is read back in onCreate, except listState, which onRestoreInstanceState
		// reads.
		listState = getListView().onSaveInstanceState();
    	saveState.putParcelable("listState", listState);
    	if (pendingTrackInfoItem != null) {
			saveState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		saveState.putString("LastBad7Html", lastBad7Html);
		saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is written only while the dialog is showing; otherwise the
		// key is absent and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		saveState.putString("TrackInfoTitle", trackInfoTitle);
		saveState.putString("TrackInfoAlbum", trackInfoAlbum);
		saveState.putString("TrackInfoArtist", trackInfoArtist);
		saveState.putString("TrackInfoYear", trackInfoYear);
		saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		saveState.putString("TrackInfoDescription", trackInfoDescription);
		saveState.putBoolean("StartProgressWhenActionReady", refreshPending);
		saveState.putBoolean("NeedRefreshAction", needRefreshAction);
		saveState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		saveState.putString("StatusText", statusText);
	}

	final void setTrackTitle(String text) {
    	// statusText is kept even when the view isn't found, so the text survives recreation and
    	// the receivers can compare against it.
    	this.statusText = text;
    	if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
    	if (trackTitleView != null) trackTitleView.setText(text);
    }

	private void setTimeTotal(String text) {
    	if (timeTotalView == null) timeTotalView = (TextView)findViewById(R.id.time_total);
    	if (timeTotalView != null) timeTotalView.setText(text);
    }
    
    /**
     * The view is looked up once and cached, and refreshPositionTimer depends on that cache being
     * filled.
     */
    final void setTimeCurrent(String text) {
    	if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
    	if (timeCurrentView != null) timeCurrentView.setText(text);
    }

    /**
     * Does nothing until setTimeCurrent has cached timeCurrentView; after that it stops the timer
     * and leaves the time visible.
     */
    void refreshPositionTimer() {
    	if (positionUpdater != null && timeCurrentView != null) {
    		positionUpdater.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    void pausePositionTimer() {
    	if (positionUpdater != null) positionUpdater.start();
    }

    void resetSeekBar() {
    	if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) seekBar.setProgress(0);
    	setTimeCurrent("0:00");
    }

    /**
     * Posted on the seek bar one second after updatePlaybackUi sees that playback is running.
     */
    Runnable progressRunnable = new ProgressUpdateTask48789(this);

    final void updatePlaybackUi() {
    	// Looked up again on each call, because onStop sets the field to null.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The controls are enabled only when the service plays this activity's playlist;
            // otherwise the bar is disabled and the buttons are left as they are.
            if (audioService != null && isPlaylistActive()) {
            	seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                	seekBar.setMax(audioService.getDuration());
                    
                	// The title is taken from the service only when trackTitleView is unset, as it
                	// is after onStop or playTrack.
                	if (trackTitleView == null) setTrackTitle(audioService.getTrackTitle());
                    
                    int position = audioService.getPosition();
            		// A value of -1 from getPosition or getDuration shows 0:00; for example,
            		// position -1 sets the progress to 0.
            		if (position != -1) {
                		seekBar.setProgress(position);
                		setTimeCurrent(TimeFormat.format(position));
            		} else {
            			seekBar.setProgress(0);
            			setTimeCurrent("0:00");
            		}
            		int duration = audioService.getDuration();
                	if (duration != -1) {
                		setTimeTotal(TimeFormat.format(duration));
                	} else {
                		setTimeTotal("0:00");
                	}

                    
            		// Only a playing service schedules progressRunnable, 1000 ms later. A new seek
            		// bar listener is attached on each call.
            		if (audioService.isPlaying()) {
            			seekBar.postDelayed(progressRunnable, 1000);
            		}
            	} else {
            		seekBar.setProgress(0);
            	}
                seekBar.setOnSeekBarChangeListener(new SeekBarListener48789(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
        		seekBar.setEnabled(false);
            }

        	
        }
    }

	/**
	 * The pause button shows only when requested and the service plays this playlist. For example,
	 * true while another playlist is active shows play instead.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		showPause = showPause && isPlaylistActive();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	if (showPause) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	if (showPause) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
 		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
 		if (shuffleView != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
 		}
	}

	/**
	 * Both indicators are drawn from the stored modes, not from the playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Shuffles the local list first. The service's playlist is shuffled only when its order
	 * differs from the freshly shuffled local one, so a matching order is left as is. The mode is
	 * then stored under PLAYLIST_MODE for getPlaylistMode, and the optional message is shown as a
	 * toast.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) playlist.shuffle();
		}
		Playlist musicPlaylist = (audioService != null) ?
				audioService.getPlaylist() : null;
		if (musicPlaylist != null) {
			musicPlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE && (playlist == null || !musicPlaylist.hasSameOrder(playlist))) {
				musicPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void  updateRepeatIndicator(RepeatMode mode) {
 		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
 		if (repeatView != null) {
			switch (mode) {
				case OFF: 
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
 		}
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the icon, and stores
	 * REPEAT_MODE so that getRepeatMode returns it.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
		        if (audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null,
			        		Audio48789.this, audioService.getClass());
		            startService(intent);
		        }
				handled = true;
				break;
			// Saves the scroll position before expanding, so updateListView can restore it when
			// the new list arrives.
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				if (intent != null) startActivity(intent);
				handled = true;
				break;
			// The shuffle cases leave handled false, so ActionBarHelper and the superclass still
			// see the item.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Repeat changes apply only when a playlist exists; otherwise the item passes on
			// unhandled.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// This entry always reports that there is no current track.
			case R.id.goto_current_track:
				Toast.makeText(Audio48789.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
 		}
		if (!handled) {
			if (ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Id 0 is the about box, 2 the track info view and 3 the progress dialog shown while info
		// is fetched. trackInfoView is kept for onPrepareDialog and onSaveInstanceState.
		switch (id) {
			case 0: dialog = AboutDialog.createAboutDialog(this); break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Audio48789.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
					.setOnCancelListener(new LoadCancelListener(this))
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadTaskCancelListener(this));
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is filled only while showingTrackInfo is set. The title falls back to
		// track_has_no_title, and each other section hides its heading, divider and text when its
		// value is null or empty.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View header = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) line.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					header = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) line.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					header = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) line.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					header = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) line.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					header = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							// For a non-empty description, ScrollToBottomRunnable is posted so it
							// runs after the view has been laid out.
							if (scrollView != null) scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) line.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLive()) {
					// A URI that is null or equal to lastBad7Html skips the fetch, and
					// TrackMetadata2.empty() is posted as the result.
					if (differsFromLastHtml(item.getUri())) {
						pendingTrackInfoItem = item;
						ItemLoadListener48789 loadListener = new ItemLoadListener48789(this, item);
						MetadataFetchTask metadataTask = new MetadataFetchTask(loadListener);
						trackInfoTask = metadataTask;
						metadataTask.execute(item.getUri());
					} else {
						postTrackInfo(item, TrackMetadata2.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					TrackInfoListener48789 loadListener = new TrackInfoListener48789(this, item);
					// When item.isAsset() is true, the path is opened from the app's assets; otherwise
					// FileTask receives item.getUri() directly.
					if (item.isAsset()) {
						MetadataRetrieverTask task = new MetadataRetrieverTask(loadListener);
						trackInfoTask = task;
						
						try {
							String assetPath = item.getUri();
							// A non-empty playlist folder is prefixed; for example, folder "audio"
							// and URI "a.mp3" open "audio/a.mp3".
							String assetFolder = (playlist != null) ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetPath = assetFolder + "/" + assetPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) handler.post(new TrackInfoUpdater(this, item));
						}
					} else {
						FileTask task = new FileTask(loadListener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, TrackInfoErrorRunnable2 is posted to the handler.
				if (handler != null) handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}

	/**
	 * Appends artist, album and year, in that order, in parentheses after a title. For example,
	 * title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String subtitle = item.getArtist();
				String artist = item.getAlbum();
				String album = item.getYear();
				boolean hasSubtitle = (subtitle != null && subtitle.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				if (hasSubtitle || hasArtist || hasAlbum) {
					nowPlaying += " (";
					if (hasSubtitle) {
						nowPlaying += subtitle;
						if (hasArtist) {
							nowPlaying += ", " + artist;
							if (hasAlbum) {
								nowPlaying += ", " + album;
							}
						} else {
							if (hasAlbum) {
								nowPlaying += ", " + album;
							}
						}
					} else {
						if (hasArtist) {
							nowPlaying += artist;
							if (hasAlbum) {
								nowPlaying += ", " + album;
							}
						} else {
							if (hasAlbum) {
								nowPlaying += album;
							}
						}
					}
					nowPlaying += ")";
				}
				// Applies only when there is a title; the untitled branch already uses item.getUri().
				if (item.isRemote()) {
					if (nowPlaying.length() > 0) nowPlaying += " ";
					nowPlaying += item.getUri();
				}
			} else {
				// Without a title, the URI alone is used, or an empty string if there is no URI.
				String text = item.getUri();
				if (text != null && text.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}
		// The result is always wrapped in listening_to, even when the text is empty.
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		
		return nowPlaying;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
	}


	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry matching the stored mode. Any shuffle mode other than
		// SEQUENTIAL checks shuffle on, and the repeat item starts from the off entry.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu menu2 = item.getSubMenu();
			if (menu2 != null) {
				MenuItem menuItem = menu2.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL) ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu menu2 = item.getSubMenu();
			if (menu2 != null) {
				int menuItemId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF: menuItemId = R.id.repeat_mode_off; break;
				case ONE_TRACK: menuItemId = R.id.repeat_mode_single; break;
				case ALL_TRACKS: menuItemId = R.id.repeat_mode_all; break;
				}
				MenuItem menuItem = menu2.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default, and valueOf throws for a stored name that isn't a
	 * constant. The fallback to the playlist, then the service, then OFF runs only if no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

    final boolean isPlaylistActive() {
    	// True when a service is bound, a local playlist exists and it has the same identity as
    	// the service's playlist. The receivers and controls use it to choose between driving the
    	// service and moving only the local selection.
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
		// The menu item id holds the list row and the group id holds the action, matching the
		// menu.add calls. The row is shifted by listOffset to get the playlist index, and -1 skips
		// every action.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			int id = item.getGroupId();
            switch (id) {
                // Group 18 rewinds. For the service's current track, it seeks to 0 and clears
                // cached progress; for any other row it only resets cached progress. The rows are
                // redrawn when something changed.
                case 18:
                	boolean modified = false;
                	if (audioService != null && playlist != null) {
	                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	                    	audioService.commitPlaylist();
	                    	audioService.setAutoPlay(false);
	                    	audioService.seekTo(0);
	                    	if (audioCacheService != null) audioCacheService.setProgress(
	                    			playlist.getTrackUri(position), 0);
	                    	modified = true;
	                    } else if (audioCacheService != null) {
	                    	audioCacheService.setProgress(playlist.getTrackUri(position), 0);
	                    	modified = true;
	                    }
	                	if (modified) {
	                		BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
                    }
                    handled = true;
                    break;
                // Groups 14 and 15 both play the track.
                case 14:
                	playTrack(position);
                	handled = true;
                	break;
                case 15:
                	playTrack(position);
                	handled = true;
                	break;
                // Pause and stop are sent only when the row is the track the service is playing
                // from this playlist.
                case 16:
                	if (audioService != null && playlist != null &&
                    		playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    	audioService.commitPlaylist();
                    	audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                        		Audio48789.this, audioService.getClass());
                        startService(intent);
                    }
                	handled = true;
                	break;
                case 17:
                	if (audioService != null && playlist != null &&
                    		playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	                	audioService.commitPlaylist();
	                	audioService.setAutoPlay(false);
	                    Intent intent = new Intent(audioService.getStopAction(), null,
	                    		Audio48789.this, audioService.getClass());
	                    startService(intent);
	                }
                	handled = true;
                	break;
                // The sound entries check the same switches that decided whether each entry was
                // added.
                case 1:
                	if (ringtoneEnabled) {
                		setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                	}
                	handled = true;
                	break;
                case 2:
                	if (notificationEnabled) {
                		setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                	}
                	handled = true;
                	break;
                case 3:
                	if (alarmEnabled) {
                		setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                	}
                	handled = true;
                	break;
                
                // The share text is the listening_to text built for the row's item.
                case 4:
                	if (shareEnabled) {
                		Intent intent = null;
            			if (playlist != null) {
            				AudioItem selectedItem = playlist.getItem(position);
            				if (selectedItem != null) {
            					String trackTitle = buildNowPlayingText(selectedItem);
            					if (trackTitle.length() == 0) {
            			    		trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(Audio48789.this, themeId));
            			    	}
                    			intent = new Intent(Intent.ACTION_SEND);    
                    			intent.setType("text/plain");
                    			intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
            				} else {
            					Toast.makeText(Audio48789.this,
            							R.string.error_could_not_get_selected_item,
            							Toast.LENGTH_LONG).show();
            				}
            			} else {
        					Toast.makeText(Audio48789.this,
        							R.string.error_no_playlist,
        							Toast.LENGTH_LONG).show();
            			}
                		if (intent != null) {
                			startActivity(intent);
                		}
                	}
                	handled = true;
                	break;
                // Group 6 stores the item and opens dialog 3, whose preparation starts the fetch.
                case 6:
                	if (playlist != null) {
        				AudioItem selectedItem = playlist.getItem(position);
        				if (selectedItem != null) {
        					selectedItem.getType().isLive();
        					pendingTrackInfoItem = selectedItem;
				    		showDialog(3);
        				}
                	}
                	handled = true;
                	break;
                // Groups 11 and 12 download a cacheable, non-live item through the bound cache
                // service, or else by starting it with a DOWNLOAD intent whose AUTOPLAY is true
                // for 11 and false for 12.
                case 11:
                	if (playlist != null) {
                		AudioItem oneItem = playlist.getItem(position);
                		if (oneItem != null && oneItem.isCacheable()) {
    					    if (!oneItem.getType().isLive()) {
    					    	if (audioCacheService != null) {
    					    		audioCacheService.download(oneItem.getUri(), false, true);
    					    	} else {
        					    	Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null,
        					    			getApplicationContext(), AudioCacheService.class);
        					    	intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", oneItem.getUri());
        					    	intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
        							startService(intent);
        					    }
    					    }
                		}
                	}
                    handled = true;
                    break;
                case 12:
                	if (playlist != null) {
                		AudioItem oneItem = playlist.getItem(position);
                		if (oneItem != null && oneItem.isCacheable()) {
    					    if (!oneItem.getType().isLive()) {
    					    	if (audioCacheService != null) {
    					    		audioCacheService.download(oneItem.getUri(), false, false);
    					    	} else {
        					    	Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null,
        					    			getApplicationContext(), AudioCacheService.class);
        					    	intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", oneItem.getUri());
        							intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
        							startService(intent);
        					    }
    					    }
                		}
                	}
                    handled = true;
					break;
                // Cancelling needs a bound cache service; without one nothing happens.
                case 13:
	            	if (playlist != null && audioCacheService != null) {
	            		AudioItem oneItem = playlist.getItem(position);
	            		if (oneItem != null) {
					    	audioCacheService.cancelDownload(oneItem.getUri());
	            		}
	            	}
	                handled = true;
					break;
                // Deletes the cached file directly, or through a DELETE intent when the cache
                // service isn't bound.
                case 19:
                	if (playlist != null) {
                		AudioItem oneItem = playlist.getItem(position);
                		if (oneItem != null) {
        					if (audioCacheService != null) {
        						audioCacheService.deleteCachedFile(oneItem.getUri());
        					} else {
        						Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null,
        								getApplicationContext(), AudioCacheService.class);
        						intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", oneItem.getUri());
        						startService(intent);
        					}
                		}
                	}
                    handled = true;
					break;
            }
		}
		
		if (!handled) handled = super.onContextItemSelected(item);
		
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Entries are added only for a valid playlist index. Each uses the raw row as its id,
		// which onContextItemSelected shifts by listOffset, and the ringtone entry also requires
		// phone service.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Requires mounted external storage. Items whose getType().isLive() is true, and ringtones on devices
	 * without a phone, are rejected with a toast. The result comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setTrackAsSound(int position, int soundType) {
		// soundTypeName runs first, so an unsupported type throws before any check or toast.
		String sType = soundTypeName(soundType);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (selectedItem != null) {
					if (selectedItem.getType().isLive()) {
						Toast.makeText(Audio48789.this,
								getString(R.string.unable_to_set_live_stream, sType),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio48789.this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(Audio48789.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio48789.this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio48789.this,
					getString(R.string.unable_to_set_no_external_storage, sType),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int soundType) {
		String sType;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				sType = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				sType = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				sType = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return sType;
	}
    
    /**
     * Creates the adapter on the first call and afterwards swaps the playlist into it. It then
     * restores the scroll position saved by savePlaybackState.
     */
    void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
		        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48789));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending resync starts track 0 when the service is stopped, or when it is paused on
			// another playlist. A service that is playing, or paused on this playlist, is left
			// alone, and the flag is cleared in either case.
			if (needsResync && playlist != null && audioService != null) {
				Playlist musicPlaylist = audioService.getPlaylist();
				boolean playerActive = playlist.isSamePlaylist(musicPlaylist);
				if (audioService.isStopped() ||
					(audioService.isPaused() && !playerActive)) {
					playTrack(0);
				}
				needsResync = false;
			}
		}
	}

	/** Fills the track info fields from the item and, for streams, the server metadata. */
	void applyTrackMetadata(AudioItem item, TrackMetadata2 metadata) {
		// This is an identity comparison, so TrackMetadata2.empty() must return the same instance each
		// time it stands for no metadata.
		if (metadata != null && metadata != TrackMetadata2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, item title "Song" and metadata.getSongTitle() "Live" give "Song", two line
				// separators, then "Live".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A metadata.getStreamStatus() of 0 shows offline, and any other value shows online.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so dialog 2 hides those sections; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Ends the fetch, then posts ShowLoadedItemTask48789 so the result is applied on the handler's
	 * thread after the current callback returns.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata2 metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) handler.post(new ShowLoadedItemTask48789(this, item, metadata));
	}


	@Override
	public void onClick(View v) {
		if (v != null) {
			int itemId = v.getId();
			if (itemId == R.id.play) {
		    	if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
		    		Intent intent = new Intent(audioService.getPlayAction(), null, Audio48789.this, audioService.getClass());
			    	// Play sends the current index, or 0 when there is no playlist, after handing
			    	// the playlist to the service.
			    	intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
		            startService(intent);
		    	}
			} else if (itemId == R.id.pause) {
		    	if (audioService != null) {
		            startService(new Intent(audioService.getPauseAction(), null,
		            		Audio48789.this, audioService.getClass()));
		    	}
			} else if (itemId == R.id.stop) {
		    	if (audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null,
			        		Audio48789.this, audioService.getClass());
		            startService(intent);
		    	}
			} else if (itemId == R.id.prev) {
				// With the service on this playlist, prev and next go to the service; otherwise
				// only the local selection moves and the list is redrawn.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (itemId == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (itemId == R.id.indicator_shuffle_box) {
				PlaylistMode shuffleMode = getPlaylistMode();
				// Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
				// state.
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (itemId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (repeatMode) {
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

}
