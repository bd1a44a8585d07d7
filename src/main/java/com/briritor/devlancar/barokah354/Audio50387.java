/*
 * Shows a playlist as a list and drives an AudioService to play it. onStart binds the service and
 * registers three receivers that feed playback state, position and playlist-manager results back
 * into the views; onStop saves, unbinds and unregisters them. The playlist is either built at once
 * from resource arrays or, when expandable, requested from Audio50387_PlaylistManager through
 * LOAD, EXPAND and SAVE intents, with the playlist itself handed over through the manager's static
 * loaded-playlist slot. Each playback command is a startService intent built from an action string
 * the bound service supplies, usually after the activity's playlist is pushed with setPlaylist and
 * commitPlaylist. Shuffle and repeat modes persist in named preferences, and the scroll position
 * in activity preferences.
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

/**
 * The Audio Activity: lists the tracks of a playlist and controls their playback.
 */
public class Audio50387 extends SherlockListActivity implements View.OnClickListener {

    /**
     * File name passed with every LOAD, SAVE and EXPAND request, so all three act on the same
     * stored playlist.
     */
    private static final String PLAYLIST_FILE = "Audio50387_playlist.json";
    /**
     * Id given to every playlist this activity builds: the resource playlist in onCreate and the
     * empty one in expandPlaylist.
     */
    private static final String PLAYLIST_NAME = "Audio50387/playlist_396730_341420_50387";
    /**
     * Named preferences that hold only the shuffle and repeat modes; the list position is kept
     * separately in getPreferences(MODE_PRIVATE).
     */
    private static final String PREFERENCES_NAME = "com.briritor.devlancar.barokah354.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    /**
     * Keys for the instance-state bundle. onSaveInstanceState writes them and onCreate reads them
     * back, so the track info, the spinner request and the title survive recreation.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_PROGRESS_ON_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * Ids for showDialog; onCreateDialog builds each dialog, and onPrepareDialog fills it each
     * time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    /**
     * Theme index for ActionBarHelper; -1 means not yet resolved, and onCreate fills it from
     * getThemeId.
     */
    int listIndex = -1;
    private static HomeAsUpChecker styleHelper = new HomeAsUpChecker();
    static boolean firstRun = true;
    private CacheSyncTask48786 backgroundTask;
    boolean serviceBound;
    // Our handler object
    private final Handler handler = new Handler();
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * The activity's own copy of the playlist. It is null until built or loaded, and it is
     * replaced outright when the manager broadcasts a loaded or expanded playlist.
     */
    Playlist playlist;
    PlaylistExpandTask pendingPlaylistTask;
    private ImageView backgroundImage;
    // Our audio service
    AudioService audioService;
    AudioCacheService cacheService;
    // Intent receiver for our service
    private Audio50387$AudioServiceReceiver audioServiceReceiver;
    private Audio50387$SetRingtoneReceiver setRingtoneReceiver;
    private Audio50387$PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu; set to true only when the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;
    /**
     * When true, restoreListState may start track 0 and then clears the flag; onCreate resets it
     * to false.
     */
    boolean needsListRestore;
    private boolean playlistExpandable;
    /**
     * Set when showProgress runs before the refresh menu item exists, so that onCreateOptionsMenu
     * can show the spinner later; saved across recreation.
     */
    private boolean progressPending;
    /**
     * These flags gate the sound, share and share-provider menu entries and their actions.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean listLoaded = false;
    // Timer to update seekbar/progress
    ProgressTimer progressTimer;
    /**
     * Posted on the seek bar one second after updatePlaybackUi finds the service playing.
     */
    Runnable progressRunnable;
    /**
     * Whether the track info dialog is open. onSaveInstanceState uses it to decide whether to save
     * the dialog's scroll offset, and after recreation onCreate uses it to force a playlist load
     * with maxAge 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * Filled by setTrackInfo and shown by onPrepareDialog; a null or empty value hides its
     * section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before the progress dialog opens and read by
     * onPrepareDialog. It is cleared by postTrackInfo, by a failed asset open or by onDestroy, and
     * it is saved across recreation.
     */
    AudioItem pendingTrackItem;
    // The service connection to our audio service
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * The current metadata task, kept so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile so that a write from another thread is seen on the UI thread; isNewHtml compares
     * stream URIs against it.
     */
    volatile String lastBadHtml;
    /**
     * Holds the list state from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable listState;
    /**
     * Added to each list position to get a playlist index in click and context-menu handling.
     */
    private int listOffset;
    /**
     * The last text passed to setTrackTitle, kept even when no title view exists. It is saved
     * across recreation, and the service receiver compares it with no_track.
     */
    String statusText;
    /**
     * A single toast reused by showToast.
     */
    private Toast toast = null;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Together with bindRequested, decides whether onStart binds the service and whether onStop
     * unbinds it.
     */
    boolean connected = false;
    private boolean bindRequested = false;
    private boolean retainingConfig;
    /**
     * Stays -1 until onCreate reads the display rotation, and stays -1 if no default display is
     * returned.
     */
    private int rotation = -1;

    /**
     * Creates the service connections and timer objects before any lifecycle call. bindService and
     * unbindService must receive the same connection instance, and keeping it in a field built
     * once gives both calls that instance.
     */
    public Audio50387() {
        audioServiceConnection = new PlayerConnection48786(this);
        cacheServiceConnection = new CacheConnection48786(this);
        progressTimer = new ProgressTimer(new VisibilityToggleTask48786(this));
        progressRunnable = new ProgressUpdateTask48786(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the views first, then gets the playlist one of three ways: load it through the
        // manager, build it from resources, or wait for a manager that is already busy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The music controls are inflated from a stub. setInflatedId(View.NO_ID) keeps the ids
        // inside music_controls, which the findViewById calls below rely on for the buttons, seek
        // bar and time views.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View musicControls = viewStub.inflate();

            if (musicControls == null) {
                // If inflation returns nothing, the stub is hidden, and the button lookups below
                // simply find null.
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) musicControls.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // parseColor rejects a malformed string with IllegalArgumentException,
                        // which is swallowed so the title keeps its default color; this local view
                        // is not stored in the trackTitleView field.
                        int color = ColorParser.parseColor("#f20000");
                        trackTitleView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            }
        }

        // Play and pause are cached in fields for updatePlayPauseButtons; every control, cached or
        // not, reports to onClick.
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
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (listIndex == -1) {
            listIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean divider = styleHelper.shouldUseHomeAsUp(this, "button_grid");
            ActionBarHelper.setDisplayOptions(actionBar, false, divider);
            ActionBarHelper.applyTheme(this, actionBar, listIndex);
        }

        ListView listView = getListView();
        // Long presses on rows now reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio50387_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color with alpha 0x7F (127 of 255, about half opaque) and a dark grey, set as
            // the frosting view's fill.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean fullExpandHappening = false;
        // A restored pendingTrackItem means a track-info fetch was running; it sets
        // fullExpandHappening, which forces a fresh load below.
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            // lastBadHtml is restored so that isNewHtml keeps rejecting the same stream URI after
            // recreation.
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            String got7Message = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                fullExpandHappening = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // The restored title is shown at once, before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner that was pending before recreation is carried over for
            // onCreateOptionsMenu.
            progressPending = savedInstanceState
                    .getBoolean(KEY_START_PROGRESS_ON_ACTION_READY);
            needRefreshAction = savedInstanceState
                    .getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.
                    getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        needsListRestore = false;

        // With the manager idle, this decides how to get the playlist; if the manager is mid-load
        // or mid-expand, its broadcast will deliver the playlist instead.
        if (!Audio50387_PlaylistManager.isLoadingOrExpanding(this)) {
            // We're not in the middle of loading or expanding the playlist
            playlistExpandable =
                    Playlist.isExpandable(this,
                    R.array.Audio50387_track_types,
                    R.array.Audio50387_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours (24 × 60 × 60 × 1000), passed as the maximum age of the
                // stored playlist; it drops to 0 when a track-info fetch was pending or its dialog
                // was open.
                long maxAge = 86400000L;

                if (fullExpandHappening) {
                    maxAge = 0L;
                } else if (showingTrackInfo || fullExpandHappening) {
                    maxAge = 0L;
                }
                // The playlist arrives later through PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
                // the manager receiver registered in onStart handles.
                loadPlaylist(maxAge);
            } else {
                // Load the playlist from the resources into memory.
                playlist = new PlaylistBuilder(this).setId(PLAYLIST_NAME).
                        setTracks(this,
                        R.array.Audio50387_track_files,
                        R.array.Audio50387_track_titles,
                        R.array.Audio50387_track_descriptions,
                        R.array.Audio50387_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();
                // The built playlist is bound to the list straight away.
                restoreListState(listView);
            }
        } else {
            // We're in the process of loading and/or expanding the playlist.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                        R.array.Audio50387_track_types,
                        R.array.Audio50387_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Audio50387_PlaylistManager.isExpanding(this)) {
                // The menu does not exist yet, so this only sets progressPending, and
                // onCreateOptionsMenu shows the spinner later.
                showProgress();
            }
        }

        // Adjust the volume correctly
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.setup(this);

        // Get the initial rotation
        WindowManager windowManager = (WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Starts a fresh expansion. An empty playlist with this id and the saved modes goes into the
     * manager's static slot, and the EXPAND intent carries the resource array ids, the file name
     * and SAVE_AFTER_EXPANDING. The result comes back as PLAYLIST_EXPANDED or an ERROR broadcast,
     * and both hide the spinner shown here. If the builder returns null, a toast is shown and the
     * list is rebound to the current playlist.
     */
    void expandPlaylist() {
        final Intent intent =
                new Intent("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio50387_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId(PLAYLIST_NAME).
                setSource(PlaylistSource.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();

        if (newPlaylist != null) {
            Audio50387_PlaylistManager.setLoadedPlaylist(newPlaylist);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio50387_track_files);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio50387_track_titles);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio50387_track_descriptions);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio50387_track_types);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).
                    show();
            restoreListState(getListView());
        }
    }

    /**
     * Asks the manager to save the current playlist to PLAYLIST_FILE. The intent carries only the
     * file name; the playlist goes through the static slot, which is set just before startService.
     */
    void savePlaylist() {
        final Intent intent =
                new Intent("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.action.SAVE",
                null, this,
                Audio50387_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);

        // Ensure that the Playlist will be saved directly
        Audio50387_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to load PLAYLIST_FILE, passing maxAge in milliseconds; onCreate passes 0 or
     * 24 hours, and onRestart passes 24 hours.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent =
                new Intent("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.action.LOAD",
                null, this,
                Audio50387_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds the playlist to the list and restores the saved scroll position. The first call
     * creates a PlaylistAdapter; later calls swap the playlist into the existing adapter, and that
     * cast assumes a PlaylistAdapter. A null list view skips everything.
     */
    void restoreListState(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio50387));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The position is written by savePlaybackState; with nothing saved, both values
            // default to 0, the top of the list. The "listIndex" key is unrelated to the listIndex
            // theme field.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int firstItem = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstItem, top);
            }

            // Runs only when there is both a playlist and a service. The flag is cleared after one
            // check, even when no track was started, for example while the service is playing.
            if (needsListRestore && (playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean incompatible =
                        !playlist.isSamePlaylist(servicePlaylist);

                // Playback restarts from track 0 when the service is stopped, or when it is paused
                // on an incompatible playlist.
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused() && incompatible) {
                    playTrack(0);
                }
                needsListRestore = false;
            }
        }
    }

    /**
     * The view is found lazily and cached; onStop does not clear this one, unlike trackTitleView
     * and seekBar.
     */
    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * statusText is updated first, even when no title view exists yet, so the text is still saved
     * and restored across recreation.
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

    final void updatePlaybackUi() {
        // Looked up on every call because onStop clears seekBar; the bar is enabled only while
        // isPlayingPlaylist() holds.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                // Enable it
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    // The duration is the bar's maximum and the position is its progress, so both
                    // must use the same units from the service.
                    seekBar.setMax(duration);

                    // The title is written only when trackTitleView is null. setTrackTitle then
                    // caches the view, so later calls keep the current title until playTrack or
                    // onStop clears the field again.
                    if (trackTitleView == null) {
                        String trackName = audioService.getTrackTitle();
                        setTrackTitle(trackName);
                    }

                    int position = audioService.getPosition();

                    // A position of -1 means the service has none, so the bar and time fall back
                    // to 0 and "0:00"; a duration of -1 is handled the same way below.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int maxDuration = audioService.getDuration();

                    if (maxDuration != -1) {
                        setTotalTime(TimeFormat.format(maxDuration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Only a playing service schedules progressRunnable, which runs one second
                    // later from the seek bar's queue.
                    if (audioService.isPlaying()) {
                        // Use progressRunnable to update the seek bar
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disable it
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Reads the saved playlist mode, falling back to the playlist's or the
     * service's mode.
     */
    final PlaylistMode getPlaylistMode() {
        // Because getString defaults to the name SEQUENTIAL, mode is non-null whenever preferences
        // exist, so the playlist and service fallbacks apply only when getSharedPreferences
        // returns null. valueOf throws IllegalArgumentException for a stored name that is not a
        // PlaylistMode; setPlaylistMode stores only mode.name(). Example: with nothing saved, the
        // result is SEQUENTIAL.
        PlaylistMode mode = null;
        SharedPreferences prefs =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (prefs != null) {
            String modeName = prefs.getString(PREF_PLAYLIST_MODE,
                    PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeName);
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads the saved repeat mode, falling back to the playlist's or the
     * service's mode.
     */
    final RepeatMode getRepeatMode() {
        // Same pattern as getPlaylistMode, with OFF as the default: with nothing saved the result
        // is OFF, and setRepeatMode stores only RepeatMode names.
        RepeatMode repeatMode = null;
        SharedPreferences prefs =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (prefs != null) {
            String modeName = prefs.getString(PREF_REPEAT_MODE,
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(modeName);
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
     * Routes every control registered in onCreate by its view id. Play, pause and stop go to the
     * service. Prev and next go to the service only when it is playing this playlist; otherwise
     * they move the local cursor.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Set the playlist every time we play so the service
                    // sees any changes that have been made.
                    audioService.setPlaylist(playlist);
                    // Reload if the playlist has changed
                    audioService.commitPlaylist();
                    // Play sends the playlist's current index, or 0 when there is no playlist;
                    // PLAYER_TYPE is always 0 here.
                    final Intent intent =
                            new Intent(audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;

                    intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent =
                            new Intent(audioService.getPauseAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent =
                            new Intent(audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist() already implies that audioService is non-null. Otherwise the
                // local cursor moves and the list redraws so the rows match the new current index.
                if (isPlayingPlaylist()) {
                    final Intent intent =
                            new Intent(audioService.getPrevAction(),
                            null, this,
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
                            Toast.LENGTH_LONG).
                            show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent intent =
                            new Intent(audioService.getNextAction(),
                            null, this,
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
                            Toast.LENGTH_LONG).
                            show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                String message;

                // Any mode other than SEQUENTIAL turns shuffle off, so the box toggles between the
                // two modes.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    mode = PlaylistMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                setPlaylistMode(mode, message);
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // for each step.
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

    /**
     * Picks the repeat icon for the mode; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)
                findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode in every place it is kept: the service, the local playlist, the icon,
     * and the named preferences that getRepeatMode reads next time. commit() writes synchronously.
     * Menu callers pass null text, so they get no toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Same shape as updateRepeatIndicator; any other mode shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView)
                findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Works like setRepeatMode for the shuffle mode, plus reordering: choosing SHUFFLE shuffles
     * the local playlist, while SEQUENTIAL only sets the mode, with no reorder call here.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ?
                audioService.getPlaylist() : null;

        // The service's playlist is reshuffled only when its order differs from the local one; for
        // example, if both already share the just-shuffled order, it is left alone.
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    // Shuffle anyway if there's no loaded list
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences prefs =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast, created on first use with empty text, so a new message replaces the
     * previous text instead of stacking another toast; null or empty text shows nothing.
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
     * playing is forced to false unless the service is playing this playlist; when both views
     * exist, exactly one of play and pause is visible afterwards. Example: playing is true but the
     * service is on another playlist, so play is shown and pause is hidden.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = (playing && isPlayingPlaylist());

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

    /**
     * True only when there is a service, a local playlist, and isSamePlaylist matches the
     * service's playlist; both receivers, the seek bar setup and the buttons depend on it.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = (audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());

        return playing;
    }

    /**
     * Null is never new; otherwise a value is new when it differs from lastBadHtml.
     * onPrepareDialog passes a live stream's URI here, and a URI equal to lastBadHtml skips the
     * fetch in favour of empty metadata.
     */
    boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    // True if the given track has already been downloaded to the cache.
    boolean isCached(String uri) {
        // Needs a bound cache service and a non-empty uri, then checks that the path the service
        // reports exists on disk.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * The hooks run before the framework's back handling, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The item id is the row position set in onCreateContextMenu, and the group id selects the
     * action; index is that position plus listOffset, so row 3 with offset 0 is playlist index 3.
     * Item id -1 and unknown groups go to super; every other group reports handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case -1:
                handled = super.onContextItemSelected(item);
                break;
            default:
                int index = item.getItemId() + listOffset;
                handled = true;
                switch (item.getGroupId()) {
                    // Groups 1 to 3 set the item as the ringtone, notification or alarm sound,
                    // each only while its flag is on.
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
                            // Shares "listening to" text for the selected item; when the item or
                            // the playlist is missing, the intent stays null and a toast is the
                            // only result.
                            Intent intent = null;

                            if (playlist != null) {
                                AudioItem item2 =
                                        playlist.getItem(index);

                                if (item2 != null) {
                                    String nowPlaying;
                                    nowPlaying = describeNowPlaying(item2);

                                    String listeningTo =
                                            getListeningTo(nowPlaying);
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            listeningTo);
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).
                                            show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).
                                        show();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    case 6:
                        // Remembers the item and opens the progress dialog; onPrepareDialog starts
                        // the actual fetch.
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);

                            if (item2 != null) {
                                item2.getType().isLive();
                                pendingTrackItem = item2;
                                showDialog(DIALOG_TRACK_INFO_PROGRESS);
                            }
                        }
                        break;
                    // Groups 11 and 12 download a cacheable, non-live track and differ only in the
                    // last download argument and the AUTOPLAY extra (true versus false); when no
                    // cache service is bound, a DOWNLOAD intent starts it instead.
                    case 11:
                        if (playlist != null) {
                            AudioItem item2 =
                                    playlist.getItem(index);
                            if ((item2 != null) && item2.isCacheable() &&
                                    !item2.getType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(
                                            item2.getUri(), false, true);
                                } else {
                                    final Intent dlIntent =
                                            new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI",
                                            item2.getUri());
                                    dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY",
                                            true);
                                    startService(dlIntent);
                                }
                            }
                        }
                        break;
                    case 12:
                        if (playlist != null) {
                            AudioItem item2 =
                                    playlist.getItem(index);
                            if ((item2 != null) && item2.isCacheable() &&
                                    !item2.getType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(
                                            item2.getUri(), false, false);
                                } else {
                                    final Intent dlIntent =
                                            new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI",
                                            item2.getUri());
                                    dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY",
                                            false);
                                    startService(dlIntent);
                                }
                            }
                        }
                        break;
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    case 13:
                        if ((playlist != null) && (cacheService != null)) {
                            AudioItem item2 =
                                    playlist.getItem(index);
                            if (item2 != null) {
                                cacheService.cancelDownload(
                                        item2.getUri());
                            }
                        }
                        break;
                    // Groups 14 and 15 both play the track.
                    case 14:
                        playTrack(index);
                        break;
                    case 15:
                        playTrack(index);
                        break;
                    // Pause and stop (groups 16 and 17) act only when the service is playing this
                    // playlist and the row is its current track; autoplay is turned off first.
                    case 16:
                        if ((audioService != null) &&
                                (playlist != null) &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            // Pause anything that's playing
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            final Intent intent =
                                    new Intent(audioService.getPauseAction(),
                                    null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                        break;
                    case 17:
                        if ((audioService != null) &&
                                (playlist != null) &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            // Stop anything that is playing
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            final Intent intent =
                                    new Intent(audioService.getStopAction(),
                                    null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                        break;
                    // Rewinds progress. For the current track of the playing playlist, the service
                    // seeks to 0 and the cached progress is reset. Any other track only has its
                    // cached progress reset, and only when a cache service is bound.
                    case 18:
                        if ((audioService != null) &&
                                (playlist != null)) {
                            boolean changed = false;

                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(index)) {
                                // Seek to the beginning
                                audioService.commitPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);

                                if (cacheService != null) {
                                    cacheService.setProgress(
                                            playlist.getTrackUri(index), 0);
                                }
                                changed = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getTrackUri(index), 0);
                                changed = true;
                            }
                            if (changed) {
                                // Force the view to redraw so the progress bar
                                // gets erased
                                BaseAdapter adapter =
                                        (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Deletes the cached file directly, or through a DELETE intent when no cache
                    // service is bound.
                    case 19:
                        if (playlist != null) {
                            // Delete the cached file if it's there
                            AudioItem item2 =
                                    playlist.getItem(index);
                            if (item2 != null) {
                                if (cacheService != null) {
                                    cacheService.deleteCachedFile(item2.getUri());
                                } else {
                                    final Intent dlIntent =
                                            new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI",
                                            item2.getUri());
                                    startService(dlIntent);
                                }
                            }
                        }
                        break;
                    default:
                        handled = super.onContextItemSelected(item);
                        break;
                }
        }
        return handled;
    }

    /**
     * Builds the row menu only for a valid playlist index. Each entry uses the row position as its
     * item id and a group id that onContextItemSelected maps to an action. The cast assumes the
     * menu comes from the list, the only view registered in onCreate. The track-info entry needs a
     * non-null item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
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
     * Builds each managed dialog once; the framework then calls onPrepareDialog before each
     * showing. The track info view is kept in trackInfoView so that onPrepareDialog and
     * onSaveInstanceState can reach it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok,
                        new DismissOnClick48786(this)).
                        setOnCancelListener(new DismissOnCancel48786(this)).
                        create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog dialog2;
                dialog2 = new ProgressDialog(this);
                dialog = dialog2;
                dialog2.setMessage(getString(R.string.getting_track_info));
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new CancelLoadOnCancel48786(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track at the time the
     * menu is created. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier through progressPending is shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            // Without the share item or its provider, no intent is set and the item stays in the
            // menu.
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)
                        shareItem.getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");

                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is appended after this screen's items, so the refresh lookup below runs
        // after both menus are inflated.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A null TelephonyManager counts as having telephony, so only a device reporting
     * PHONE_TYPE_NONE loses the ringtone option.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) ||
                telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Cancels a running track-info task, drops the pending item and the service reference, then
     * clears the background image's drawables and the field.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are skipped; any other row plays through playTrack before the framework's
     * own handling.
     */
    @Override
    protected void onListItemClick(ListView lv, View view, int position,
            long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(lv, view, position, id);
    }

    /**
     * Text comes first from the service's track name, unless it equals the no_track string, plus
     * the uri when the item allows it. Next comes the local current item. Otherwise it is empty,
     * and getListeningTo turns empty into the screen title. Example: name "Song" with isRemote
     * gives the listening_to text for "Song", a space, then the uri.
     */
    private Intent createShareIntent() {

        String nowPlaying;

        if ((audioService != null) && audioService.hasTrack()) {
            String trackName = audioService.getTrackTitle();
            if ((trackName != null) && (trackName.length() > 0) &&
                    !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            } else {
                nowPlaying = "";
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isRemote()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlaying = describeNowPlaying(playlist.getCurrentItem());
        } else {
            nowPlaying = "";
        }

        String listeningTo = getListeningTo(nowPlaying);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return intent;
    }

    /**
     * Only an empty text is replaced, with listening_to and the screen title; results from
     * describeNowPlaying are already wrapped in listening_to.
     */
    private String getListeningTo(String nowPlaying) {
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, listIndex));
        }
        return nowPlaying;
    }

    /**
     * Builds "Title (artist, album, year)" from whichever parts are non-empty, appends a space and
     * the URI for remote items, and without a title falls back to the URI alone or "". Example:
     * title "Song", no artist, album "LP" and year "1999" give "Song (LP, 1999)". The result is
     * always passed through listening_to.
     */
    private String describeNowPlaying(AudioItem item) {
        String nowPlaying;
        if (item != null) {
            nowPlaying = item.getTitle();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean artistExists = ((artist != null) && (artist.length() > 0));
                boolean albumExists = ((album != null) && (album.length() > 0));
                boolean yearExists = ((year != null) && (year.length() > 0));
                if (artistExists || albumExists || yearExists) {
                    nowPlaying += " (";
                    if (artistExists) {
                        nowPlaying += artist;
                        if (albumExists) {
                            nowPlaying += ", " + album;
                        }
                        if (yearExists) {
                            nowPlaying += ", " + year;
                        }
                    } else if (albumExists) {
                        nowPlaying += album;
                        if (yearExists) {
                            nowPlaying += ", " + year;
                        }
                    } else if (yearExists) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        } else {
            nowPlaying = "";
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Items not marked handled go to ActionBarHelper, then to super. The shuffle items never set
     * handled, so after switching mode they also pass through both. Refresh saves the scroll
     * position first, because expansion ends in restoreListState, which reads it back.
     * goto_current_track always shows the no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent =
                            new Intent(audioService.getStopAction(),
                            null, this,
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
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).
                        show();
                handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position and playback state on every pause so that restoreListState can
     * return to them.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For the info dialog, the title is always shown, using track_has_no_title when it is empty.
     * Artist, album, year, shoutcast and description each show their heading, divider and text
     * only when non-empty; otherwise all three are hidden. For the progress dialog, this starts
     * the fetch that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo is set and the view exists; the dialog
            // then shows whatever its views already held.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) &&
                            (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View labelView;
                TextView textView;
                labelView = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) &&
                        (trackInfoShoutcast.length() > 0)) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) &&
                        (trackInfoDescription.length() > 0)) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run now, so it runs after this method and the
                            // dialog setup have returned.
                            scrollView.post(new ScrollRunnable48786(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            // Live streams fetch metadata from their URI unless isNewHtml rejects it, in which
            // case empty metadata is posted at once. Assets are opened under the playlist folder,
            // so folder "audio" and uri "a.mp3" give "audio/a.mp3". Other items go to FileTask.
            // Each task is stored in trackInfoTask so that onDestroy can cancel it.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                boolean isStream = item.getType().isLive();
                if (isStream) {
                    // This is a live stream
                    boolean newHtml = isNewHtml(item.getUri());
                    if (newHtml) {
                        pendingTrackItem = item;
                        ItemLoadListener48786 listener = new ItemLoadListener48786(
                                this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        TrackMetadata2 metadata = TrackMetadata2.empty();
                        postTrackInfo(item, metadata);
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoListener48786 listener = new TrackInfoListener48786(
                            this, item);
                    if (item.isAsset()) {
                        MetadataRetrieverTask task =
                                new MetadataRetrieverTask(listener);
                        trackInfoTask = task;
                        try {
                            String assetName = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                assetName = folder + "/" + assetName;
                            }
                            AssetFileDescriptor descriptor =
                                    getAssets().openFd(assetName);
                            task.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new InfoFallbackTask48786(this, item));
                            }
                        }
                    } else {
                        final FileTask task = new FileTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no pending item, a runnable reporting that the info is unavailable is
                // posted instead.
                handler.post(new UnableToGetInfoTask48786(this));
            }
        }
    }

    /**
     * Checks the sub-menu items that match the saved modes each time the menu is prepared. Any
     * shuffle mode other than SEQUENTIAL checks shuffle_mode_on, and an unknown repeat mode checks
     * repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();
                MenuItem modeItem;
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    modeItem = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    modeItem = subMenu.findItem(R.id.shuffle_mode_on);
                }

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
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
                        break;
                }
                MenuItem rItem = subMenu.findItem(id);
                if (rItem != null) {
                    rItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart: EXPANDED status starts a new expansion,
     * and SAVED starts a load with a 24-hour maximum age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus status = Audio50387_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * Stashes the list's saved state; onResume, which runs after onStart has rebuilt the UI,
     * applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the stashed list state once, then clears it so a later resume keeps the user's
     * current scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Captures the list state and everything onCreate reads back. pendingTrackItem is written only
     * when non-null, so a missing key restores as null. The dialog's scroll offset is saved only
     * while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_ON_ACTION_READY, progressPending);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service unless it is connected or a bind is already pending;
     * BIND_AUTO_CREATE creates the service if needed. Each receiver is registered only when its
     * field is null, and onStop nulls it again, so no receiver is registered twice.
     * updatePlaybackUi runs last to refresh the seek bar that onStop cleared.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), listIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!connected && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            // Create the service in case it wasn't running.
            bindService(intent,
                    audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio50387$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                    "com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio50387$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio50387$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It
     * unregisters and nulls all three receivers so the next onStart registers them afresh. It also
     * clears the cached title view and seek bar so they are looked up again, and stops the
     * spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Audio50387_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Any background sync task is cancelled with interruption and dropped.
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbinds when connected or a bind is pending. Clearing bindRequested lets the next onStart bind again.
        if (connected || bindRequested) {
            unbindService(audioServiceConnection);
            connected = false;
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
        hideProgress();
        ActivityHooks.onStop(this);
    }

    // Asks the audio service to play the track at the given index
    void playTrack(int index) {
        // Sets the local current index, then reads the item through the list adapter, so an
        // adapter must already be set. With an item and a service, the playlist is pushed and
        // committed, autoplay is turned off, and a PLAY intent is sent with the index.
        // trackTitleView is cleared so the next updatePlaybackUi rewrites the title. Without a
        // connection, the same intent is used to bind; otherwise the UI refreshes now.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            // Reload if the playlist has changed
            audioService.commitPlaylist();
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(),
                    null, this,
                    audioService.getClass());
            intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!connected) {
                bindRequested = true;
                bindService(intent,
                        audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    void postTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        // Clears the task and the pending item because the fetch is over, then queues the result
        // runnable on handler instead of touching the views directly.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new AltPlaybackStartRunnable(this, item, metadata));
        }
    }

    // Fills the track info fields from the item and, for streams, its metadata.
    void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        // The empty check compares references, so only the object TrackMetadata2.empty() returns
        // counts as empty. With a song title, the title becomes the item title, two line
        // separators, then the song title. The shoutcast text has five lines: online or offline
        // (by a non-zero stream status), listeners, peak, maximum and bitrate. Artist, album and
        // year are always set to "", so onPrepareDialog hides those sections.
        if ((metadata != null) && (metadata != TrackMetadata2.empty())) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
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
     * Keeps the service on the activity's playlist without losing the service's current track.
     * When the service's playlist differs from this.playlist yet isSamePlaylist matches, the
     * activity's index moves to the service's current track. That index is the service's own index
     * if its item matches the current item; otherwise the item is looked up, then its URI.
     * Example: service index 4 points at another item, the current item is found at 2, so the
     * activity index becomes 2. An invalid index leaves it unchanged.
     */
    void syncServicePlaylist(Playlist activityPlaylist) {
        if ((audioService != null) && (activityPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepareComparison();

                if (!servicePlaylist.equals((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(activityPlaylist)) {
                        // A service playing a different playlist is left alone: returning here
                        // skips the setPlaylist and commitPlaylist calls below.
                        return;
                    }
                    int newIndex = servicePlaylist.getCurrentIndex();

                    if ((newIndex == -1) || !AudioItem.isSameItem(
                            servicePlaylist.getItem(newIndex),
                            audioService.getCurrentItem())) {
                        // Search for the service's current track
                        AudioItem current = audioService.getCurrentItem();

                        if (current != null) {
                            // indexOf matches the item itself; indexOfUri is tried only when that
                            // fails.
                            newIndex = activityPlaylist.indexOf(current);

                            if (newIndex == -1) {
                                newIndex = activityPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }

                    if (activityPlaylist.isValidIndex(newIndex)) {
                        activityPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The player state is copied over whenever the service has a playlist.
                activityPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(activityPlaylist);
            // Reload if the playlist has changed
            audioService.commitPlaylist();
        }
    }

    /**
     * Saves the first visible row and its top offset in pixels, which is negative when that row is
     * partly scrolled off; row 5 at -40 is restored with setSelectionFromTop(5, -40). The player
     * state and current index are also stored when there is a playlist.
     */
    private void savePlaybackState() {
        int firstItem = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstItem);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString(PREF_PLAYER_STATE,
                            playlist.getPlayerState().name());
                    editor.putInt(PREF_CURRENT_TRACK,
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Refuses with a toast when external storage is not mounted, there is no playlist or valid
     * item, the item is a live stream, or a ringtone is requested on a device without telephony;
     * otherwise it hands the item, folder and type to SetRingtoneService.
     */
    private void setAsSound(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).
                                show();
                    } else if (!hasTelephony() &&
                            (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).
                                show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).
                            show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).
                        show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).
                    show();
        }
    }

    /**
     * Names the sound type for toasts. setAsSound only receives the three RingtoneManager types
     * from onContextItemSelected, so this class never reaches the throw.
     */
    private String ringtoneTypeName(int type) {
        String typeDescription;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeDescription = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeDescription = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeDescription = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeDescription;
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

    /**
     * Replaces the refresh item's view with an indeterminate progress layout.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // The menu isn't ready yet; onCreateOptionsMenu() will show it.
            progressPending = true;
        }
    }

    /**
     * Clears progressPending even without a menu, so a later onCreateOptionsMenu does not show a
     * stale spinner.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Resets the bar and the current time to zero; the total time is left as it was.
     */
    void resetTimerViews() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Acts only once timeCurrentView has been looked up, and then forces that view visible, so the
     * time is shown whatever state the timer left it in.
     */
    void stopProgressTimer() {
        if ((progressTimer != null) && (timeCurrentView != null)) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Refreshes both indicator icons from the saved modes.
     */
    void updateIndicators() {
        PlaylistMode playlistMode = getPlaylistMode();
        updateShuffleIndicator(playlistMode);

        RepeatMode repeatMode = getRepeatMode();
        updateRepeatIndicator(repeatMode);
    }

    /**
     * Starts playback at the first track; playTrack needs the list adapter to be set.
     */
    void startAudioService() {
        playTrack(0);
    }
}
