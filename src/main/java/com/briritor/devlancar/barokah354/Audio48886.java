/*
 * Runs the track-list screen: a list of audio items backed by a Playlist, with transport buttons,
 * a seek bar and shuffle/repeat indicators. It binds to AudioService in onStart and unbinds in
 * onStop, and drives playback by starting the service with action intents whose names it gets from
 * the service itself. The playlist is either built at once from resource arrays or, when
 * expandable, obtained from Audio48886_PlaylistManager, which takes and returns playlists through
 * a static current-playlist slot and answers by broadcast. Receivers registered in onStart turn
 * those broadcasts, and the service's, into calls on this activity. Shuffle and repeat modes live
 * in shared preferences and are pushed to both the activity's and the service's side.
 */
package com.briritor.devlancar.barokah354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Activity for playing podcast tracks
 *
 */
public class Audio48886 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Decides in onCreate whether the action bar shows the home-as-up affordance.
     */
    private static HomeAsUpChecker sThemeHelper = new HomeAsUpChecker();
    static boolean sAllowed = true;
    /**
     * When set, the next refreshList with a bound service starts track 0 if the service is
     * stopped, or paused on another playlist, and then clears the flag; onCreate resets it to
     * false.
     */
    boolean pendingResume;

    /**
     * Playback service reference; onDestroy clears it, and playback actions are skipped while it
     * is null.
     */
    AudioService audioService;
    /**
     * Cache service reference; while it is null, download and delete requests are sent as intents
     * to AudioCacheService instead of direct calls.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    Playlist playlist;
    PlaylistExpandTask itemLoader;
    /**
     * True when the track list comes through the playlist manager; it is kept across recreation
     * and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;
    /** Tracks whether or not the service has been bound to. */
    boolean bound = false;
    /**
     * Set as soon as bindService is called, so onStart does not bind a second time, and onStop
     * unbinds whenever either this or bound is set.
     */
    private boolean bindRequested = false;
    private Audio48886$AudioServiceReceiver audioServiceReceiver;
    private Audio48886$SetRingtoneReceiver setRingtoneReceiver;
    private Audio48886$PlaylistManagerReceiver playlistManagerReceiver;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls whether the share item with its action provider stays in the options menu.
     */
    private boolean shareVisible = true;
    /**
     * -1 means not yet resolved; onCreate fills it in from ActionBarHelper.
     */
    int themeStyle = -1;

    /**
     * Player type, refreshed from preferences in every onStart.
     */
    private PlayerType audioMode = PlayerType.STREAM;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private Toast statusToast = null;
    /**
     * Rotation of the default display captured at the end of onCreate; it stays -1 if no display
     * was found.
     */
    private int displayRotation = -1;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;

    /** Saved text of the track title indicator */
    String statusText;

    /** Dialog identifier */
    private static final int DIALOG_ABOUT = 0;
    /** Dialog identifier */
    private static final int DIALOG_TRACK_INFO = 2;
    /** Dialog identifier */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /** Used by the track info dialog */
    private View trackInfoView;
    /** Track info */
    String trackInfoTitle;
    /** Track info */
    String trackInfoArtist;
    /** Track info */
    String trackInfoAlbum;
    /** Track info */
    String trackInfoYear;
    /** Track info */
    String trackInfoShoutcast;
    /** Track info */
    String trackInfoDescription;
    /** Scroll position of the track info dialog */
    int trackInfoScrollY;
    /** Whether the track info dialog should be shown again */
    boolean showingTrackInfo;
    /** Async task to get track info for the context menu */
    TrackInfoTask trackInfoTask;
    /** Playlist item that we need to track info for */
    AudioItem pendingTrackInfoItem;
    /** Get a handler that can be used to post to the main thread */
    private final Handler uiHandler = new Handler();

    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;

    boolean showOptions = false;

    /**
     * Cancelled and dropped in onStop.
     */
    private Audio48886CacheRefreshTask loadTask;

    /**
     * playbackConnection is the connection bound in onStart and playTrack and unbound in onStop.
     */
    private ServiceConnection playbackConnection = new Audio48886PlaybackConnection(this);
    private ServiceConnection downloadConnection = new Audio48886CacheConnection(this);

    /**
     * The timer runs the blink runnable while playback is paused; blinkProgressTime starts it and
     * showProgressTime stops it.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new Audio48886BlinkRunnable(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressRunnable = new Audio48886ProgressRunnable(this);

    /**
     * Asks SetRingtoneService to install one playlist track as the sound for a RingtoneManager
     * type. The checks run in order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not live, and for ringtones isPhoneUnavailable is true; each failure
     * shows its own long toast. The service receives the item, the playlist folder and the type.
     */
    private void setTrackAs(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused; getRingtoneTypeName puts the type into the message
                    // and throws for a type other than ringtone, notification or alarm.
                    if (item.getType().isLive()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneUnavailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        // A ringtone is refused when isPhoneUnavailable is false, that is, when a
                        // TelephonyManager exists and reports PHONE_TYPE_NONE.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Start the service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing ageMilliseconds as
     * MAX_AGE_MILLISECS: 86400000 (24 hours) from onCreate and onRestart, or 0 from onCreate while
     * track info is showing or pending. The answer arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long ageMilliseconds) {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.LOAD", null, this, Audio48886_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48886_playlist.json");
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMilliseconds);
        startService(intent);
    }

    /**
     * Points the list at the current playlist, creating the adapter on first use and swapping its
     * playlist afterwards, then restores the saved scroll position. Does nothing when listView is
     * null.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio48886));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // listIndex and listTop come from saveListPosition; when nothing is saved, both
            // default to 0 and the list scrolls to the top.
            if (settings != null) {
                final int listIndex = settings.getInt("listIndex", 0);
                final int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A resume request plays from track 0 when the service is stopped, or when it is
            // paused on a different playlist; a service paused on this playlist is left paused.
            // The flag is consumed only when both the playlist and the service are present.
            if (pendingResume && playlist != null && audioService != null) {
                boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playlistLoaded) {
                    playTrack(0);
                }
                pendingResume = false;
            }
        }
    }

    /**
     * Fill in the track info fields from the item and the stream metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        // Metadata is used only when present and not the shared empty instance, which is compared
        // by identity. A song title is appended below the item title after a blank line; for
        // example, item "Talk" with song "Intro" gives "Talk", two line separators, then "Intro".
        if (metadata != null && metadata != TrackMetadata2.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Stream summary, one entry per line: online when getStreamStatus is non-zero and
            // offline otherwise, then current and unique listeners, peak listeners, maximum
            // listeners and bitrate.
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
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and the pending item, so onSaveInstanceState no longer saves the
     * item, then posts the item and metadata to the thread that created uiHandler.
     */
    void postTrackInfo(final AudioItem item, final TrackMetadata2 metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Audio48886PlayTrackRunnable(this, item, metadata));
        }
    }

    /**
     * Maps a playlist mode to its indicator drawable; any mode other than SHUFFLE shows the off
     * image.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        // Update playlist mode indicators
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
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
     * Applies a shuffle mode to the activity's playlist, the service's playlist, the indicator and
     * preferences, then shows message if it is non-empty. Choosing SHUFFLE reshuffles the
     * activity's playlist every time.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist aService = null;
        if (audioService != null) {
            aService = audioService.getPlaylist();
        }
        // The service's playlist takes the mode too, but it is shuffled only when there is no
        // activity playlist to compare with, or when hasSameOrder reports a different order.
        if (aService != null) {
            aService.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null ? !aService.hasSameOrder(playlist) : true) {
                    aService.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);
        // Stored under PLAYLIST_MODE as the enum name, which getPlaylistMode later reads back with
        // valueOf.
        SharedPreferences settings =
                getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps each repeat mode to its indicator image; an unknown mode shows the off image.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        // Update repeat mode indicator
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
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
     * Update the shuffle and repeat indicators from the saved modes.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Pushes a repeat mode to the service and the activity's playlist, updates the indicator,
     * stores the mode under REPEAT_MODE and shows message if it is non-empty. Unlike
     * setPlaylistMode, it sets the mode on the service itself rather than on the service's
     * playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        // Save the repeat mode
        SharedPreferences settings =
                getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service holds this activity's
     * playlist; otherwise it does the reverse. Each button view is looked up on first need and
     * cached.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if  (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the given uri has already been downloaded into the cache.
     */
    boolean isCached(String uri) {
        // False for a null or empty uri or when no cache service is bound; otherwise true only if
        // a file exists at the path the cache service gives for that uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * True when badHtml is non-null and differs from lastBadHtml; onPrepareDialog passes a live
     * item's uri here to decide whether to fetch its metadata.
     */
    boolean hasChangedHtml(String badHtml) {
        return badHtml != null && !badHtml.equals(lastBadHtml);
    }

    /**
     * Plays the track at a playlist index: it marks the index current, hands the playlist to the
     * service and starts the service's play action with TRACK_INDEX. The list adapter must already
     * exist, because the item is read from it; with no item or no service, nothing is sent.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.commitPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar set the title from the
            // service again.
            trackTitleView = null;
            // When not yet bound, it binds with the same intent; bindRequested keeps onStart from
            // binding again.
            if (!bound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hand the playlist to the audio service, keeping the service's current
     * track and state when both describe the same playlist.
     */
    void syncServicePlaylist(Playlist plist) {
        // Needs both a service and a playlist. When the service already holds a playlist, the two
        // must be the same playlist, or nothing is handed over.
        if (audioService != null && plist != null) {
            Playlist aPlaylist = audioService.getPlaylist();
            if (aPlaylist != null) {
                Playlist.prepareComparison();
                // The comparison uses the playlist field rather than plist; the callers in the
                // playlist manager receiver assign plist to that field first. When the two are
                // equal, only the player state is copied.
                if (!aPlaylist.equals(playlist)) {
                    if (!aPlaylist.isSamePlaylist(plist)) {
                        return;
                    }
                    // Are the current items the same?
                    int currentIndex = aPlaylist.getCurrentIndex();
                    if (currentIndex == -1 ||
                            !AudioItem.isSameItem(aPlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = plist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = plist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, or one outside plist, leaves plist's own current index
                    // unchanged.
                    if (plist.isValidIndex(currentIndex)) {
                        plist.setCurrentIndex(currentIndex);
                    }
                }
                // Copies the service's player state onto plist.
                plist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, in which case plist is handed over as
            // it is.
            audioService.setPlaylist(plist);
            audioService.commitPlaylist();
        }
    }

    /**
     * Reuses a single Toast, so quick successive messages replace one another instead of queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private void setTimeTotal(String timeText) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    /**
     * Returns the readable name for a RingtoneManager type; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Sets the current-time text, looking up and caching the view on first use.
     */
    final void setTimeCurrent(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Starts a rebuild of the playlist from the track resource arrays. An empty playlist with the
     * fixed id and the current modes goes into the manager's static slot, and the EXPAND intent
     * names the four arrays and asks for a save afterwards. The result comes back as
     * PLAYLIST_EXPANDED or ERROR, whose handlers hide the spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent =
                new Intent("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio48886_PlaylistManager.class);
        Playlist plist = new PlaylistBuilder(this).setId("Audio48886/playlist_396730_341420_48886").setSource(
                            PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(
                            getClass().getName()).build();
        if (plist != null) {
            Audio48886_PlaylistManager.setCurrentPlaylist(plist);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio48886_track_files);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio48886_track_titles);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio48886_track_descriptions);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio48886_track_types);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
                    "Audio48886_playlist.json");
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showPlaylistProgress();
        } else {
            // If the builder yields nothing, a toast is shown and the existing list is redrawn
            // unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText is stored even when the title view is missing, so onSaveInstanceState can save it
     * and onCreate can restore it.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads the repeat mode from the REPEAT_MODE preference, defaulting to OFF when unset; valueOf
     * throws on a stored name that is not a RepeatMode. The playlist, then the service, are
     * consulted only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings =
                getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            String name = settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(name);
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
     * Reads the playlist mode from the PLAYLIST_MODE preference, defaulting to SEQUENTIAL when
     * unset; valueOf throws on a name that is not a PlaylistMode. The playlist and the service
     * serve as fallbacks only when no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences settings =
                getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            String name = settings.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(name);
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

    /**
     * Stores the first visible row and its pixel offset; for example, row 12 scrolled 30 px up
     * gives listIndex 12 and listTop -30, which refreshList passes to setSelectionFromTop. It also
     * stores the player state name and the current track when there is a playlist.
     */
    private void saveListPosition() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View firstView = listView.getChildAt(0);
        int top = (firstView == null ? 0 : firstView.getTop());
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * True only with a bound service whose playlist isSamePlaylist as the activity's; most of the
     * screen uses this to tell whether playback concerns it.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stop the progress timer and make the current time visible.
     */
    void showProgressTime() {
        // Acts only once timeCurrentView has been looked up; the view is forced visible whatever
        // state the blinking left it in.
        if (progressUpdater != null && timeCurrentView != null) {
            progressUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when there is no TelephonyManager or the phone type is anything other than
     * PHONE_TYPE_NONE; setTrackAs and the context menu offer ringtones only in that case.
     */
    private boolean isPhoneUnavailable() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text ACTION_SEND intent. When the service has a track, the text is the
     * listening-to string for its title (unless that title is the no-track text), plus the uri for
     * a remote item. Otherwise it is the label of the playlist's current item. If the text is
     * still empty, it uses the title from ActionBarHelper.
     */
    private Intent buildShareIntent() {
        String text = "";
        AudioItem item = null;

        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                text += getString(R.string.listening_to, trackTitle);
            }
            item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isRemote()) {
                    // A space separates the title text from the uri only when there is title text.
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else if (playlist != null) {
            int index = playlist.getCurrentIndex();
            if (index != -1) {
                text = buildTrackLabel(playlist.getCurrentItem());
            }
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(Audio48886.this, themeStyle));
        }

        // Create the share intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Formats an item as the listening-to string: the title, then in parentheses whichever of
     * artist, album and year are non-empty, comma-separated, then the uri for remote items. For
     * example, title "Song" with only album "Best" gives "Song (Best)". An item without a title
     * uses its uri instead, and a null item gives the listening-to string around empty text.
     */
    private String buildTrackLabel(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0 ? true : false);
                boolean hasAlbum = (album != null && album.length() > 0 ? true : false);
                boolean hasYear = (year != null && year.length() > 0 ? true  : false);
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }

                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String desc = item.getUri();
                if (desc != null && desc.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Refresh menu item, set only when showRefresh is true; it carries the progress spinner as its
     * action view.
     */
    private MenuItem refreshItem;
    /**
     * Compared by hasChangedHtml, saved under LastBad7Html and restored in onCreate; declared
     * volatile, so writes from another thread are seen here.
     */
    volatile String lastBadHtml;
    /**
     * A spinner requested before the menu existed; onCreateOptionsMenu shows it once refreshItem
     * is set.
     */
    private boolean progressPending;
    /**
     * Whether the refresh item stays in the menu; it is set for expandable playlists.
     */
    private boolean showRefresh;

    /**
     * Shows the spinner in the refresh item, or records the request for onCreateOptionsMenu if the
     * menu is not built yet.
     */
    private void showPlaylistProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Reset the seek bar and the current time to the start.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Removes the spinner and drops any deferred request for it.
     */
    final void hidePlaylistProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the seek bar from the service. The view is looked up on every call, because onStop
     * clears the cached reference. While this screen's playlist is playing, the bar is enabled,
     * its maximum set to the duration and its progress to the position, with a -1 from the service
     * shown as 0:00; otherwise the bar is disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // A null title view means playTrack or onStop cleared it, so the title is set
                    // again from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    // Set the current position
                    int time = audioService.getPosition();
                    if (time != -1) {
                        seekBar.setProgress(time);
                        setTimeCurrent(TimeFormat.format(time));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    // Set the max time
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormat.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }

                    // Schedules progressRunnable one second ahead only while the service is
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio48886SeekBarListener(Audio48886.this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves through the manager; the activity's playlist goes into the static slot before SAVE is
     * sent, because the intent carries only the file name.
     */
    final void savePlaylist() {
        // Save the playlist
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.SAVE",
                null, this, Audio48886_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48886_playlist.json");
        Audio48886_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Start the progress timer.
     */
    void blinkProgressTime() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the default back handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the music controls and the two indicator boxes by view id.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the activity's playlist to the service and starts at its current index,
            // or 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service when it is playing this playlist; otherwise
                // only the playlist's current index moves and the rows are redrawn, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this,
                                audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();

                    // Update list items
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
                    startService(new Intent(audioService.getNextAction(), null, this,
                                audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    // Update list items
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
     * Context-menu items carry the list position as item id and the action as group id, so
     * listOffset is added to turn the position into a playlist index. An id of -1 and unknown
     * groups go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {

                // Ringtone, notification and alarm each need their feature flag; setTrackAs does
                // the remaining checks.
                case 1: // Set ringtone
                    if (ringtoneEnabled) {
                        setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // Set notification sound
                    if (notificationEnabled) {
                        setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // Set alarm sound
                    if (alarmEnabled) {
                        setTrackAs(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Share builds the label for the chosen row and opens ACTION_SEND; a missing item
                // or playlist shows a toast instead.
                case 4: // Share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        String text = "";
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                text = buildTrackLabel(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(Audio48886.this, themeStyle));
                                }

                                // Create a new Intent
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                        ).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Track info stores the item and opens the progress dialog; onPrepareDialog then
                // starts the fetch.
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getType().isLive();
                            pendingTrackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // A cacheable, non-live item is downloaded through the bound cache service, or
                // through a DOWNLOAD intent when none is bound. The last download argument and the
                // AUTOPLAY extra both say whether to play on completion: true here, false for
                // group 12.
                case 11: // Download and play on completion
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable() &&
                                !selectedItem.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent dlIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", selectedItem.getUri());
                                dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY",
                                        true);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;

                case 12: // Download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable() &&
                                !selectedItem.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent dlIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", selectedItem.getUri());
                                dlIntent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY",
                                        false);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;

                // Cancelling a download needs a bound cache service.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                case 14: // Play
                    playTrack(index);
                    break;

                case 15: // Play
                    playTrack(index);
                    break;

                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; auto-play is turned off before the action is sent.
                case 16: // Pause
                    if (audioService != null && playlist != null) {
                        boolean countSkips = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (countSkips) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                        this, audioService.getClass()));
                        }
                    }
                    break;

                case 17: // Stop
                    if (audioService != null && playlist != null) {
                        boolean countSkips = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (countSkips) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass()));
                        }
                    }
                    break;

                // Mark as unplayed rewinds the service if it is on this row and resets the cached
                // progress for the track; the rows are redrawn if either happened.
                case 18: // Mark as unplayed
                    if (audioService != null && playlist != null) {
                        boolean countSkips = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        boolean setFlag = false;
                        if (countSkips) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            setFlag = true;
                        }
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackUri(index), 0);
                            setFlag = true;
                        }
                        if (setFlag) {
                            // Update list items
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Delete from cache goes to the bound cache service, or to a DELETE intent when
                // none is bound.
                case 19: // Delete from cache
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUri());
                            } else {
                                Intent rIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                rIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", selectedItem.getUri());
                                startService(rIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the screen, restores saved state and obtains the playlist. When the playlist manager
     * is idle, an expandable playlist is requested from it, while a fixed one is built from
     * resource arrays at once. When the manager is busy, its broadcasts deliver the playlist
     * later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls are inflated from a stub; the track title colour comes from a fixed hex
        // string, and a parse failure keeps the layout's colour.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView nextView = (TextView)inflated.findViewById(R.id.track_title);
                if (nextView != null) {
                    try {
                        int trackTextColor = ColorParser.parseColor("#f20018");
                        nextView.setTextColor(trackTextColor);
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        // Watch for button clicks
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Set up the action bar
        if (themeStyle == -1) {
            // Resolved once; any value other than -1 is kept.
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            boolean backEnabled = sThemeHelper.shouldUseHomeAsUp(this, "button_grid");

            ActionBarHelper.setDisplayOptions(ab, false, backEnabled);

            // Set the style
            ActionBarHelper.applyTheme(this, ab, themeStyle);
        }

        ListView lv = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio48886_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7f, a roughly half-transparent grey over the background
            // image.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending;
        // Restores the track-info dialog state, the title text and the menu flags written by
        // onSaveInstanceState. A pending info item, or an info dialog that was showing, counts as
        // track info pending.
        if (savedInstanceState != null) {
            // Tracking info
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
            showRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        pendingResume = false;

        // A playlist is requested only when the manager is neither loading nor expanding.
        if (!Audio48886_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio48886_track_types,
                    R.array.Audio48886_track_files);
            if (playlistExpandable) {
                // Get list from manager
                showRefresh = true;
                // A normal start accepts a saved playlist up to 86400000 ms (24 hours) old; with
                // track info showing or pending, 0 is passed instead.
                long maxAge = !showingTrackInfo && !trackInfoPending ?
                        86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built in place from the four resource arrays and
                // shown at once.
                playlist = new PlaylistBuilder(this)
                .setId("Audio48886/playlist_396730_341420_48886")
                .setTracks(this, R.array.Audio48886_track_files,
                        R.array.Audio48886_track_titles,
                        R.array.Audio48886_track_descriptions,
                        R.array.Audio48886_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                refreshList(lv);
            }
        } else {
            // While the manager is busy, a fresh start works out the flags here; after recreation
            // they came from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio48886_track_types,
                        R.array.Audio48886_track_files);
                showRefresh = playlistExpandable;
            }
            // An expansion in progress gets its spinner back.
            if (Audio48886_PlaylistManager.isExpanding(this)) {
                showPlaylistProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, layout);

        ScreenHelper.setup(this);

        // Get the default display, so we can check the rotation
        Display display = ((WindowManager)this.
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the default display's rotation at creation.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds a row's context menu. Each entry uses the row position as item id and the action as
     * group id, matching onContextItemSelected; entries are added only for a valid playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            AudioItem item = playlist.getItem(itemPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists.
                menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
              } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
              }
              // Ringtone needs both the flag and isPhoneUnavailable being true, the same test
              // setTrackAs applies.
              if (ringtoneEnabled && isPhoneUnavailable()) {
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
     * Creates the about, track-info and progress dialogs by id; any other id goes to the
     * superclass. Dialog contents are filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                {
                    LayoutInflater factory = LayoutInflater.from(this);
                    // The inflated view is kept so onPrepareDialog and onSaveInstanceState can
                    // reach its fields.
                    trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                    DialogInterface.OnClickListener positiveListener =
                            new Audio48886DismissClickListener(this);
                    DialogInterface.OnCancelListener cancelListener =
                            new Audio48886DismissCancelListener(this);
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, positiveListener)
                            .setOnCancelListener(cancelListener)
                            .create();
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                {
                    ProgressDialog pdialog = new ProgressDialog(this);
                    dialog = pdialog;
                    pdialog.setMessage(getString(R.string.getting_track_info));
                    pdialog.setIndeterminate(true);
                    // Cancelling the progress dialog is handled by a listener that receives this
                    // activity.
                    pdialog.setOnCancelListener(new Audio48886TaskCancelListener(this));
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the options menu. The share provider gets a fresh share intent, and the refresh item
     * stays only when showRefresh is set. A spinner requested before the menu existed is shown now
     * that refreshItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider mShareActionProvider =
                        (ShareActionProvider)item.getActionProvider();
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");
                    mShareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (showRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showPlaylistProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the references to the service and the background
     * image.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Row clicks play the track at position plus listOffset; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles menu items. The shuffle choices leave itemSelected false, so the action-bar helper
     * and the superclass still see them; the combined test at the end reports true if any of the
     * three handled the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;
        switch (item.getItemId()) {

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                itemSelected = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                itemSelected = false;
                break;

            // Repeat choices need a playlist; without one, the item is passed on.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    itemSelected = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    itemSelected = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    itemSelected = false;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                }
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;

            // Refresh saves the scroll position first, so refreshList can restore it after the
            // rebuild.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;

            default:
                itemSelected = false;
                break;
        }

        // Otherwise, check to see if the item was a menu item from the ActionBar.
        if (itemSelected || ActionBarHelper.handleMenuItem(this, item) ||
                super.onOptionsItemSelected(item)) {
            itemSelected = true;
        }

        return itemSelected;
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the two dialogs before each showing.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section (artist, album, year, stream, description) shows its heading, rule and
            // text only when its string is non-empty; otherwise all three are hidden.
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                view = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                view = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                view = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        final ScrollView sView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll runnable is posted to the scroll view's queue, so it runs
                        // after this method returns.
                        if (sView != null) {
                            // Scroll the description into view
                            sView.post(new Audio48886ScrollRunnable(this, sView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts fetching info for the pending item. Live streams use MetadataFetchTask on the
            // uri, but only when hasChangedHtml is true; otherwise empty metadata is posted at
            // once. Assets are read through an asset file descriptor, and other items go to
            // FileTask with the uri. The running task is kept in trackInfoTask so onDestroy can
            // cancel it.
            if (pendingTrackInfoItem != null) {
                AudioItem item = pendingTrackInfoItem;
                if (item.getType().isLive()) {
                    if (hasChangedHtml(item.getUri())) {
                        pendingTrackInfoItem = item;
                        Audio48886DownloadCallback fcb = new Audio48886DownloadCallback(this, item);
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(fcb);
                        trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, TrackMetadata2.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    Audio48886InfoCallback fcb = new Audio48886InfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataRetrieverTask task = new MetadataRetrieverTask(fcb);
                        trackInfoTask = task;
                        try {
                            String path = item.getUri();
                            // The asset path is relative to the playlist folder when there is one;
                            // for example, folder "tracks" and uri "a.mp3" give "tracks/a.mp3".
                            String baseDir = playlist != null ? playlist.getFolder() : null;
                            if (baseDir != null && !"".equals(baseDir)) {
                                path = baseDir + "/" + path;
                            }
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the pending state and posts a
                            // reset runnable for the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio48886ResetTrackRunnable(this, item));
                            }
                        }
                    } else {
                        FileTask task = new FileTask(fcb);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, the unable-to-get-info runnable is posted.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoRunnable3(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the shuffle and repeat sub-menu entries that match the
     * stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();
                int resId = R.id.shuffle_mode_on;
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    resId = R.id.shuffle_mode_off;
                }
                MenuItem checkable = shuffleMenu.findItem(resId);
                if (checkable != null) {
                    checkable.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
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
                MenuItem checkable = repeatMenu.findItem(resId);
                if (checkable != null) {
                    checkable.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return, an expandable playlist is refreshed according to the manager's status: EXPANDED
     * triggers another expansion, SAVED triggers a load allowing 24 hours of age, and other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Is the playlist being expanded?
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio48886_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /** Android list state */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes in clicks and context menus.
     */
    private int listOffset;

    /**
     * The saved list state is held until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the track-info dialog state, the menu flags and the title text for
     * onCreate and onRestoreInstanceState to read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll offset is saved only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", showRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and registers the three receivers, each only if not already done,
     * then refreshes the seek bar. onStop undoes each of these, so binding and registration stay
     * balanced across start/stop cycles.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.refreshTheme(ab, themeStyle);


        audioMode = PodcastPreferences.getPlayerType(this);


        if (!bound && !bindRequested) {
            // Bind to the audio service
            bindRequested = true;
            Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this,
                    AudioService.class);
            // The START intent asks for player type 0, as the play button does.
            intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created fresh on each start; the field doubles as the registered flag and
        // is nulled in onStop.
        if (audioServiceReceiver == null) {
            // Register for broadcasts from the audio service
            IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio48886$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            // Register for broadcasts from the set ringtone service
            IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio48886$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Register for broadcasts from the playlist manager
            IntentFilter intentFilter = new IntentFilter(
                    "com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio48886$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the load task, unbinds, unregisters the receivers and drops the cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable &&
                !Audio48886_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Also unbinds when a bind was only requested, because bindService has already been
        // called.
        if (bound || bindRequested) {
            unbindService(playbackConnection);
            bound = false;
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

        // Make sure these are looked up again
        trackTitleView = null;

        // seekBar is nulled as well; updateSeekBar looks it up again on the next start.
        seekBar = null;

        // The spinner is removed here; onRestart decides whether to resume the expansion.
        hidePlaylistProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService aService = audioService;
    }
}
