/*
 * Shows a playlist of audio tracks with music controls and plays it through AudioService. When the
 * track resource arrays are expandable, the playlist comes from Audio48747_PlaylistManager by load
 * or expansion and reaches the activity through the playlist receiver; otherwise onCreate builds
 * it directly. onStart binds the service and registers three receivers that read this activity's
 * package-private fields, and onStop unbinds and unregisters them, so service-driven updates
 * arrive only between the two. Taps, context-menu picks and menu items hand the playlist to the
 * service and send it play, pause, stop, previous and next intents. Shuffle and repeat modes live
 * in shared preferences and are copied to both the local and the service playlist, and the
 * track-info action shows a progress dialog whose preparation starts a metadata task.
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
 * An activity for playing audio content.
 *
 */
public class Audio48747 extends SherlockListActivity implements View.OnClickListener {
    static boolean isFirstRun = true;

    int themeId = -1;   // -1 until set in onCreate()

    /**
     * Playlist-manager receiver; like the other two receivers it is non-null only between onStart
     * and onStop.
     */
    private Audio48747$PlaylistManagerReceiver playlistReceiver;
    private PlayerType preferredPlayer = PlayerType.STREAM;
    private CachedAudioRefreshTask fetchTask;
    private Toast toast = null;
    private View trackInfoView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeView;
    private boolean isRetainingConfig;
    /**
     * Scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes, in onListItemClick and both context-menu
     * methods.
     */
    private int listOffset;
    /**
     * Refresh action from the options menu; null before the menu exists or when the refresh item
     * was removed. showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    boolean cacheServiceBound;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
     * is saved with the instance state and reapplied in onCreate.
     */
    String statusText;
    boolean showingTrackInfo;
    /**
     * Compared with a live item's URI in hasNewHtml, where an equal value skips the metadata
     * fetch; it is saved and restored across recreation.
     */
    volatile String lastHtml;
    String trackInfoTitle;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState while the dialog
     * shows and restored in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track arrays can be expanded by the playlist manager; it gates the save in
     * onStop and the status check in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set when progress is requested before the refresh item exists; onCreateOptionsMenu then
     * calls showProgress again, which clears it.
     */
    private boolean progressShowing;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Bound cache service, or null; the download and delete actions fall back to intents when it
     * is null.
     */
    AudioCacheService audioCache;
    /**
     * Bound audio service, or null before it connects and after onDestroy; control code checks it
     * before use.
     */
    AudioService audioService;
    /**
     * Playlist shown in the list; the playlist receiver replaces it after a load or expansion.
     */
    Playlist playlist;
    PlaylistExpandTask currentTask;
    /**
     * Track whose info dialog is being prepared or fetched. It is set by the track-info context
     * action and cleared by postTrackInfo, a failed asset open or onDestroy. It is also saved with
     * the instance state.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, cancelled in onDestroy.
     */
    TrackInfoTask pendingTask;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Timer started by the service receiver when playback is paused and stopped on the other
     * states; its task receives this activity.
     */
    ProgressTimer progressUpdater;
    /**
     * Posted on the seek bar by updateSeekBar, to run one second later while the service plays.
     */
    Runnable positionUpdater;
    private Audio48747$AudioServiceReceiver audioServiceReceiver;
    private Audio48747$SetRingtoneReceiver ringtoneReceiver;
    boolean serviceBound = false;
    /**
     * Set when bindService has been called, before any connection arrives; it keeps onStart from
     * binding twice and lets onStop unbind a pending bind.
     */
    private boolean bindRequested = false;
    /**
     * The first four switches are checked both when the context menu is built and when an entry is
     * picked; shareMenuEnabled decides whether the options menu keeps its share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean trackInfoEnabled = false;
    /**
     * Connection used for every bindService and unbindService call in this class.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection playerServiceConnection;
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted
     * through it run there and may touch views.
     */
    private final Handler handler = new Handler();
    boolean pendingPlaylistSync;
    private int lastRotation = -1;


    /**
     * The helpers receive this activity and are created before onCreate, so the connection, timer
     * and position task exist for every lifecycle call.
     */
    public Audio48747() {
        audioServiceConnection = new AudioPlaylistServiceConnection(this);
        playerServiceConnection = new AudioPlaylistCacheConnection(this);
        progressUpdater = new ProgressTimer(new AudioPlaylistBlinkTask(this));
        positionUpdater = new AudioPlaylistProgressTask(this);
    }

    /**
     * Formats a list item based on the information in the specified audio item.
     */
    private String describeItem(AudioItem item) {
        // Builds the title followed by a bracketed, comma-separated list of the non-empty album,
        // year and artist (held in shoutcast), then the URI for remote items. With no title, the
        // URI alone is used. For example, title Song with album A, no year and artist B gives Song
        // (A, B), and an item with no title and URI u gives u. The text is always passed through
        // the listening_to format, even when empty.
        String listItemName = "";
        if (item != null) {
            String t = item.getTitle();
            if ((t != null) && (t.length() > 0)) {
                String album = item.getAlbum();
                String year = item.getYear();
                String shoutcast = item.getArtist();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                boolean hasShoutcast = (shoutcast != null) && (shoutcast.length() > 0);
                if (hasAlbum || hasYear || hasShoutcast) {
                    t += " (";
                    if (hasAlbum) {
                        t += album;
                        if (hasYear) {
                            t += ", " + year;
                        }
                        if (hasShoutcast) {
                            t += ", " + shoutcast;
                        }
                    } else if (hasYear) {
                        t += year;
                        if (hasShoutcast) {
                            t += ", " + shoutcast;
                        }
                    } else if (hasShoutcast) {
                        t += shoutcast;
                    }

                    t += ")";
                }
                if (item.isRemote()) {
                    if (t.length() > 0) {
                        t += " ";
                    }
                    t += item.getUri();
                }
                listItemName = t;
            } else {
                t = item.getUri();
                if ((t != null) && (t.length()) > 0) {
                    listItemName = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, listItemName);
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, item not live, and for
     * ringtones a phone radio. Each failure shows its own toast. Only when all pass does
     * SetRingtoneService get the item, the playlist folder and the ringtone type.
     */
    private void setAsSound(int itemPosition, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(itemPosition) ? playlist.getItem(itemPosition) : null;
                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    } else if (!isPhoneCapable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER",
                                                   playlist.getFolder());
                        setRingtoneIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request for the saved playlist file with an age limit; onCreate passes one day,
     * or 0 while track info was showing, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent loadPlaylistIntent =
            new Intent("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.action.LOAD", null, this,
                       Audio48747_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48747_playlist.json");
        loadPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(loadPlaylistIntent);
    }

    /**
     * If a playlist adapter doesn't already exist, creates a new adapter based on the current playlist and
     * attaches it to the list activity. If it does exist, updates the existing adapter. Then restores the
     * saved list position.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // The adapter is created once, and later calls give the existing adapter the
                // current playlist, so the cast below expects the adapter created here.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48747));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Uses the activity's own preferences, where savePlaybackPosition stores the list
            // position, not the named file that holds the modes; with nothing saved, the list goes
            // to row 0 at offset 0.
            SharedPreferences appPrefs = getPreferences(MODE_PRIVATE);
            if (appPrefs != null) {
                int savedListIndex = appPrefs.getInt("listIndex", 0);
                int savedListTop = appPrefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedListIndex, savedListTop);
            }
            // One-shot. Starts track 0 when the service is stopped or is paused on a different
            // playlist, then clears the flag whether or not playback started.
            if (pendingPlaylistSync && (playlist != null) && (audioService != null)) {
                boolean isSameFolder = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameFolder)) {
                    int initialIndex = 0;
                    playTrack(initialIndex);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Fills the track info fields from the specified audio item and stream metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        // empty() is compared by identity and marks a live item with no fetched metadata, as
        // posted by onPrepareDialog; it leads to the title-only branch.
        if ((metadata != null) && (metadata != TrackMetadata2.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the item title and song title are separated by a blank line, that
            // is two line separators.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Any non-zero stream status reads as online and 0 as offline; current and unique
            // listeners, peak, maximum and bitrate follow on separate lines.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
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
        // Artist, album and year are cleared on both paths, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postTrackInfo(AudioItem item, TrackMetadata2 releaseInfo) {
        // Clears the pending fetch before posting, so a later onSaveInstanceState stores no
        // GettingTrackInfo; the item and metadata then go to AudioPlaylistShowLoadedRunnable on
        // the handler's thread.
        pendingTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new AudioPlaylistShowLoadedRunnable(this, item, releaseInfo));
        }
    }

    /**
     * Updates the shuffle mode indicator at the bottom of the activity.
     */
    void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the playlist to shuffle or sequential.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String userMessage) {
        // The local playlist is reshuffled on every switch to SHUFFLE.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service's list is shuffled only when hasSameOrder says it differs from the
                // freshly shuffled local list; with no local playlist, it is always shuffled.
                boolean isSameList = (playlist != null) ? serviceList.hasSameOrder(playlist) : false;
                if (!isSameList) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        // Modes are stored in the named preferences file read by getRepeatMode and getShuffleMode,
        // not in the activity's own file; commit writes it synchronously.
        SharedPreferences appPrefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor editPrefs = appPrefs.edit();
            if (editPrefs != null) {
                editPrefs.putString("PLAYLIST_MODE", playlistMode.name());
                editPrefs.commit();
            }
        }
        if ((userMessage != null) && (userMessage.length() > 0)) {
            showToast(userMessage);
        }
    }

    /**
     * Updates the repeat mode indicator at the bottom of the activity.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the playlist to repeat off, repeat current song, or repeat all songs.
     */
    private void setRepeatMode(RepeatMode repeatMode, String userMessage) {
        // The repeat mode goes to the service directly and to the local playlist, and is persisted
        // under REPEAT_MODE in the same file as the shuffle mode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences appPrefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor editPrefs = appPrefs.edit();
            if (editPrefs != null) {
                editPrefs.putString("REPEAT_MODE", repeatMode.name());
                editPrefs.commit();
            }
        }
        if ((userMessage != null) && (userMessage.length() > 0)) {
            showToast(userMessage);
        }
    }

    /**
     * Updates the Play and Pause buttons based on the specified player state.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when isPlaying is true and this activity's playlist is the service's;
        // play shows otherwise, so passing true for another playlist still shows play. The buttons
        // are looked up on first use and cached.
        boolean hideButton = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hideButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
           pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hideButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether a cached copy of the specified track exists.
     */
    boolean isCached(String uri) {
        // Needs a bound cache service and a non-empty URI, then checks whether the cache's file
        // for that URI exists on disk.
        return (audioCache != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCache.getCachedFilePath(uri)).exists();
    }

    boolean hasNewHtml(String newHtml) {
        // True for any non-null value different from lastHtml, so while lastHtml is null every
        // non-null value counts as new.
        return ((newHtml != null) && !newHtml.equals(lastHtml) );
    }

    /**
     * Sets the current track index and starts playing the track.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            // The local current index is set before the service is given the playlist.
            playlist.setCurrentIndex(trackIndex);
        }
        // The item is read from the list adapter at the same index. With a null item or an unbound
        // service nothing is sent, though the index above has already changed.
        AudioItem clickedItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if ((clickedItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);

            audioService.commitPlaylist();

            audioService.setAutoPlay(false);

            // The play intent uses the service's own play action and class, and TRACK_INDEX names
            // the track.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Dropping trackTitleView makes updateSeekBar take the title from the service, since
            // it refreshes the title only while that field is null.
            trackTitleView = null;
            // Without a live connection, a bind is requested with the same intent, and
            // bindRequested lets onStop unbind it even before it connects. When already bound, the
            // seek bar is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the new playlist to the audio service, keeping the service's current track
     * selected when the service plays the same list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();
                // Compared with the playlist field, which the playlist receiver has already set to
                // newPlaylist; when they are equal, no index mapping is done.
                if (!serviceList.equals((Object) playlist)) {
                    // A service holding a different playlist keeps it: the method returns before
                    // handing anything over.
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only while its item matches the service's
                    // current item; otherwise that item is looked up in the new list, first as an
                    // item, then by URI. For example, with index -1 and the current track at
                    // position 5 of the new list, the index becomes 5.
                    int index = serviceList.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSameItem(serviceList.getItem(index), audioService.getCurrentItem())) {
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
                    // An index that was not found (-1) or is out of range leaves the new list's
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a list, including when the
                // lists are equal.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service without a playlist takes the new one directly.
            audioService.setPlaylist(newPlaylist);
            audioService.commitPlaylist();
        }
    }

    private void showToast(String message) {
        // One Toast is reused and its text replaced, so repeated messages update it instead of
        // creating a new toast each time.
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

    private String ringtoneTypeName(int type) {
        // setAsSound passes only the three RingtoneManager types; any other value throws.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION :
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM :
                return getString(R.string.alarm_sound);
            default :
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Sets total track time in the music control panel.
     */
    private void setTotalTime(String time) {
        // The time views are looked up on first use and cached; a missing view makes the call a
        // no-op.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Sets elapsed time in the music control panel.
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
     * Asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        // Before the EXPAND request, a playlist built with this activity's fixed id and the saved
        // modes, with no tracks set on the builder, is published as the manager's current
        // playlist. The four resource arrays name the track files, titles, descriptions and types.
        // The manager is asked to save the result to the file that loadPlaylist reads.
        Intent expandPlaylistIntent = new Intent("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.action.EXPAND", null,
                                                 getApplicationContext(), Audio48747_PlaylistManager.class);
        Playlist applicationPlaylist =
                new PlaylistBuilder(this).setId("Audio48747/playlist_396730_341420_48747")
                                              .setSource(PlaylistSource.AUTOMATIC)
                                              .setPlaylistMode(getShuffleMode())
                                              .setRepeatMode(getRepeatMode())
                                              .setOwner(getClass().getName())
                                              .build();

        if (applicationPlaylist != null) {
            Audio48747_PlaylistManager.setCurrentPlaylist(applicationPlaylist);
            expandPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
                                          R.array.Audio48747_track_files);
            expandPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
                                          R.array.Audio48747_track_titles);
            expandPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                          R.array.Audio48747_track_descriptions);
            expandPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                          R.array.Audio48747_track_types);
            expandPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
                                          "Audio48747_playlist.json");
            expandPlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);
            // The spinner stays until the playlist receiver gets PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status, or until onStop.
            showProgress();
        } else {
            // When build returns null, the current playlist is kept and only the list is
            // refreshed.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Refresh the current list.
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so the text reaches
        // onSaveInstanceState and the receivers' no-track checks.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        // The stored name defaults to OFF, so a readable preferences file always gives a mode, and
        // the playlist and service fallbacks apply only when the file is unavailable. A stored
        // name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
        SharedPreferences appPrefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null) {
            repeatMode = RepeatMode.valueOf(appPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    final PlaylistMode getShuffleMode() {
        PlaylistMode playlistMode = null;

        // Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
        SharedPreferences appPrefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null) {
            playlistMode = PlaylistMode.valueOf(appPrefs.getString("PLAYLIST_MODE",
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

    /**
     * Stores the list position and the playlist's state and current track.
     */
    private void savePlaybackPosition() {
        // Saves the first visible row and its top pixel offset, which is negative when the row is
        // partly scrolled off; setSelectionFromTop takes this pair back in updateListAdapter. For
        // example, row 7 shifted up 20 px saves 7 and -20, and an empty list saves offset 0.
        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        int top = (v == null ? 0 : v.getTop());

        SharedPreferences appPrefs = getPreferences(MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor editPrefs = appPrefs.edit();
            if (editPrefs != null) {
                editPrefs.putInt("listIndex", index);
                editPrefs.putInt("listTop", top);
                // Player state and current track are written only when a playlist exists.
                if (playlist != null) {
                    editPrefs.putString("playerState", playlist.getPlayerState().name());
                    editPrefs.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editPrefs.commit();
            }
        }
    }

    final boolean isCurrentPlaylistPlaying() {
        // True when the service is bound and holds the same playlist as the activity, whether or
        // not it is playing; false before either exists.
        return  ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isPhoneCapable() {
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE, a device without a
        // phone radio, returns false.
        return ((phoneManager == null) || (phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    private Intent buildShareIntent() {
        // Text priority: first the service's track title, skipped when empty or the no-track text,
        // plus the URI of a remote current item. Without a service track, the playlist's current
        // item is described through describeItem. If the text is still empty, listening_to is used
        // with the action-bar title.
        String listeningTo = "";
        if ((audioService != null) && audioService.hasTrack())
        {
            String trackTitle = audioService.getTrackTitle();
            if ((trackTitle != null) && (trackTitle.length() > 0) &&
                !trackTitle.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && currentItem.isRemote()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += currentItem.getUri();
            }
        } else {
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                listeningTo = describeItem(playlist.getCurrentItem());
            }
        }

        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);

        return shareIntent;
    }

    /**
     * Starts the refresh button's progress widget in the action bar. If the refresh button
     * hasn't been created yet, sets a flag that triggers onCreateOptionsMenu to do it.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // Cleared because the request is now shown; onCreateOptionsMenu replays showProgress
            // only while the flag is true.
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Moves the seek bar back to the start and resets the elapsed time.
     */
    void resetSeekBar() {
        // Used by the Stopped case of the service receiver; the seek bar is looked up again when
        // onStop has cleared the field.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Stops the refresh button's progress widget in the action bar.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Updates the positions of the seek bar thumb and other seek bar indicators.
     */
    final void updateSeekBar() {
        // Looked up on every call, because onStop clears the seekBar field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Only this activity's playlist can be sought; otherwise the bar is disabled and keeps
            // its position.
            if ((audioService != null) && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int maxPosition = audioService.getDuration();
                    // The max is the service duration, so positions from the service and from
                    // POSITION_CHANGED broadcasts are in the same units.
                    seekBar.setMax(maxPosition);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    int curPosition = audioService.getPosition();
                    // -1 means the service has no value and is shown as 0:00; the duration below
                    // is handled the same way.
                    if (curPosition != -1) {
                        seekBar.setProgress(curPosition);
                        setCurrentTime(TimeFormat.format(curPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTime(TimeFormat.format(totalDuration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // positionUpdater runs once after a one-second delay, and only while the
                        // service plays.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, and the buttons follow the
                // service's own playing flag.
                seekBar.setOnSeekBarChangeListener(new AudioPlaylistSeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Writes the current playlist to a file.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent =
            new Intent("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.action.SAVE", null, this,
                       Audio48747_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48747_playlist.json");
        // The playlist goes to the manager through its static current playlist, set before the
        // SAVE request is started.
        Audio48747_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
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
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands the activity's playlist to the service first, so it also takes over
                // from another playlist. It starts at the playlist's current index, or 0 without a
                // playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int initialIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", initialIndex);
                    playIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop send the service's own actions without checking which playlist it
                // holds.
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist; otherwise
                // they move the local current index and redraw the list without starting playback.
                if (isCurrentPlaylistPlaying()) {
                    Intent prevIntent = new Intent(audioService.getPrevAction(), null, this,
                                                   audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The toggle reads the saved mode from preferences, not the playlist's mode.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch (repeatMode) {
                    case OFF :
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK :
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS :
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default :
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int menuId = item.getItemId();
        if (menuId != -1) {
            // onCreateContextMenu stores the list position as the item id, so adding listOffset
            // gives the playlist index; for example, row 2 with offset 0 is track 2.
            int itemPosition = menuId + listOffset;
            // The group id tells which context menu action was chosen.
            switch (item.getGroupId()) {
                // Groups 14 and 15 both play the chosen track.
                case 14:
                case 15:
                    playTrack(itemPosition);
                    handled = true;
                    break;
                // Groups 11 and 12 download a cacheable, non-live track. Group 11 passes true as
                // the last download argument, and as AUTOPLAY in the DOWNLOAD intent used when the
                // cache service is unbound; group 12 passes false in both.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemPosition);
                        if ((selectedItem != null) &&
                            selectedItem.isCacheable()) {
                            if (!selectedItem.getType().isLive()) {
                                if (audioCache != null) {
                                    audioCache.download(selectedItem.getUri(), false, true);
                                } else {
                                    Intent downloadService = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                                                        null, getApplicationContext(),
                                                                        AudioCacheService.class);
                                    downloadService.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", selectedItem.getUri());
                                    downloadService.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
                                    startService(downloadService);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemPosition);
                        if ((selectedItem != null) && selectedItem.isCacheable()) {
                            if (!selectedItem.getType().isLive()) {
                                if (audioCache != null) {
                                    audioCache.download(selectedItem.getUri(), false, false);
                                } else {
                                    Intent downloadService = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadService.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", selectedItem.getUri());
                                    downloadService.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
                                    startService(downloadService);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs the bound cache; there is no intent form.
                case 13:
                    if ((playlist != null) && (audioCache != null)) {
                        AudioItem selectedItem = playlist.getItem(itemPosition);
                        if (selectedItem != null) {
                            audioCache.cancelDownload(selectedItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Deletes the cached file, through the bound cache or a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemPosition);
                        if (selectedItem != null) {
                            if (audioCache != null) {
                                audioCache.deleteCachedFile(selectedItem.getUri());
                            } else {
                                Intent removeService = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null,
                                                                  getApplicationContext(), AudioCacheService.class);
                                removeService.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", selectedItem.getUri());
                                startService(removeService);
                            }
                        }
                    }
                    handled = true;
                    break;
                // For the service's current track of this playlist, the service seeks to 0. In
                // both cases a bound cache also resets the stored progress for the track's URI to
                // 0, and the list is redrawn.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean adapterDirty = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemPosition)) {    // selected item is current
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCache != null) {
                                String fromUri = playlist.getTrackUri(itemPosition);
                                int resumeTime = 0;
                                audioCache.setProgress(fromUri, resumeTime);
                            }
                            adapterDirty = true;
                        } else if (audioCache != null) {
                            String fromUri = playlist.getTrackUri(itemPosition);
                            int resumeTime = 0;
                            audioCache.setProgress(fromUri, resumeTime);
                            adapterDirty = true;
                        }
                        if (adapterDirty) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Pause and stop act only on the service's current track of this playlist; other
                // rows are ignored, but the pick still counts as handled.
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(itemPosition)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                                            audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(itemPosition)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                                           audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                    break;
                // Keeps the item in pendingItem and opens dialog 3, whose onPrepareDialog starts
                // the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemPosition);
                        if (selectedItem != null) {
                            selectedItem.getType().isLive();
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // Groups 1 to 3 map to the RingtoneManager types; each switch is checked again
                // here.
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsSound(itemPosition, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                // Shares one row's description built by describeItem; the share activity starts
                // only when an item was found.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(itemPosition);
                            if (selectedItem != null) {
                                String listeningTo = describeItem(selectedItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to,
                                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                default:
                    // Unknown groups return the superclass result directly; every listed group
                    // reports handled, even when nothing was done.
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The music controls come from a ViewStub replaced by the music_controls layout; a failed
        // inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A colour parse failure leaves the default title colour.
                        trackTitle.setTextColor(ColorParser.parseColor("#ed0505"));
                    } catch (IllegalArgumentException e) {
                        // do nothing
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View box = (View) findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        box = (View) findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        // The theme id is resolved once per instance and reused by onStart and the share text.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {

            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio48747_background_image);
        }
        View backgroundFrosting = (View) findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean hasCurrentState = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A showing info dialog or a pending fetch counts as current state, which makes the
            // playlist load below use an age limit of 0.
            hasCurrentState = showingTrackInfo || (pendingItem != null);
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
            // Restored so that a spinner requested before recreation is shown again once the
            // options menu is rebuilt.
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingPlaylistSync = false;

        // If the manager is already loading or expanding, no new request is sent. On a fresh start
        // the expandable flags are recomputed; otherwise the restored ones stand. An expansion in
        // progress shows the spinner.
        if (!Audio48747_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio48747_track_types,
                                                        R.array.Audio48747_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // One day: 1000 × 24 × 60 × 60 = 86,400,000 ms.
                long maxAgeMilliSecs = 1000 * 24 * 60 * 60;
                if (showingTrackInfo || hasCurrentState) {
                    maxAgeMilliSecs = 0;
                }
                loadPlaylist(maxAgeMilliSecs);
            } else {
                // Non-expandable arrays are turned into a playlist directly and shown at once,
                // without the manager.
                playlist = new PlaylistBuilder(this).setId("Audio48747/playlist_396730_341420_48747")
                        .setTracks(this, R.array.Audio48747_track_files,
                                R.array.Audio48747_track_titles,
                                R.array.Audio48747_track_descriptions,
                                R.array.Audio48747_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(lv);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio48747_track_types,
                                                            R.array.Audio48747_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio48747_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, layout);
        ScreenHelper.setup(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // For a ListView context menu the info is an AdapterContextMenuInfo. Each entry carries
        // the list position as item id and its action as group id, which onContextItemSelected
        // reads. An invalid index adds no entries here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemPosition = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(itemPosition)) {
            AudioItem selectedItem = playlist.getItem(itemPosition);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // The track-info entry is added only for a non-null item; the ringtone entry also
                // needs a phone radio.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog 3 is the indeterminate progress shown while track info is fetched, 2 is the
        // track-info view filled in onPrepareDialog, and 0 is the about dialog; other ids go to
        // the superclass.
        switch(id) {
            case 3 :
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CachedAudioTaskCancelListener(this));
                break;
            case 2 : {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can
                // reach its fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                                                     .setView(trackInfoView)
                                                     .setPositiveButton(android.R.string.ok,
                                                             new CachedAudioClickListener(this))
                                                     .setOnCancelListener(new AudioPlaylistCancelListener(this))
                                                     .create();
                break;
            }
            case 0 : {
                dialog = AboutDialog.createAboutDialog(this);
                break;
            }
            default : {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built now, so its text reflects the track at menu
        // creation.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set, and a spinner requested
        // earlier is replayed on it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService binder = audioService;
        // A running fetch is cancelled with interruption and the pending fields are cleared.
        // Unbinding is left to onStop, so only the service reference is dropped here. The
        // background drawables are released.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // The position plus listOffset gives the track; negative results are ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first, so updateListAdapter can restore it when the
                // expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // The shuffle items leave handled false, so ActionBarHelper and the superclass are
            // still asked about them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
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
                    AudioService binder = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // ActionBarHelper and the superclass are asked only when the switch did not handle the
        // item; any claim returns true.
        if (!handled && !ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        // The list position and playlist state are saved on every pause, for updateListAdapter to
        // restore.
        savePlaybackPosition();
        isRetainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Each optional section (artist, album, year, shoutcast and description) shows its
            // heading, divider and text only when its field is non-empty. The values from
            // setTrackInfo or the restored state therefore decide the layout.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        // A null or empty title falls back to track_has_no_title.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // ScrollToRunnable is posted, so it runs after this method returns and
                            // the text is set.
                            sv.post(new ScrollToRunnable(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingItem. When there is no item, an
            // AudioPlaylistErrorRunnable is posted instead.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLive()) {
                    // A URI differing from lastHtml starts a MetadataFetchTask on it; an equal one
                    // posts TrackMetadata2.empty() through postTrackInfo without fetching.
                    if (hasNewHtml(item.getUri())) {
                        pendingItem = item;
                        AudioPlaylistLoadCallback fetchListener =
                            new AudioPlaylistLoadCallback(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(fetchListener);
                        pendingTask = task;
                        task.execute(item.getUri());
                    } else {
                        TrackMetadata2 info = TrackMetadata2.empty();

                        postTrackInfo(item, info);
                    }
                } else {
                    pendingItem = item;
                    AudioPlaylistInfoCallback infoListener = new AudioPlaylistInfoCallback(this, item);
                    // Asset items are read by MetadataRetrieverTask from an asset file descriptor;
                    // other non-live items are read by FileTask from the URI.
                    if (item.isAsset()) {
                        MetadataRetrieverTask task = new MetadataRetrieverTask(infoListener);
                        pendingTask = task;
                        AssetFileDescriptor afd = null;
                        try {
                            String fileName = item.getUri();
                            // The asset path is prefixed with the playlist folder when one is set,
                            // e.g. folder a and file b.mp3 give a/b.mp3. A playlist still loading
                            // gives no folder.
                            String folderName = (playlist != null) ? playlist.getFolder() : null;
                            if ((folderName != null) && !"".equals(folderName)) {
                                fileName = folderName + "/" + fileName;
                            }
                            afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task never runs: the pending
                            // fetch is cleared and AudioPlaylistShowRunnable is posted for the
                            // item.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new AudioPlaylistShowRunnable(this, item));
                            }
                        }
                    } else {
                        FileTask task = new FileTask(infoListener);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new AudioPlaylistErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is shown, the submenu entries matching the saved shuffle and repeat
        // modes are checked, so they follow changes made through the indicator boxes.
        MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode shuffleMode = getShuffleMode();
                int activeId =
                        (shuffleMode == PlaylistMode.SEQUENTIAL) ?
                            R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                subMenuItem = subMenu.findItem(activeId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int activeId;
                switch (repeatMode) {
                    case OFF :
                        activeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK :
                        activeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS :
                        activeId = R.id.repeat_mode_all;
                        break;
                    default :
                        activeId = R.id.repeat_mode_off;
                        break;
                }
                subMenuItem = subMenu.findItem(activeId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, the manager's last status picks the follow-up: EXPANDED
        // expands again, SAVED reloads a file up to one day old, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus playlistStatus = Audio48747_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMilliSecs = 1000 * 24 * 60 * 60;     // 1 day
                loadPlaylist(maxAgeMilliSecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is kept here, for onResume; the other saved values are read in
        // onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore the saved list state, if any.
        if(listState != null)  {
            // onRestoreInstanceState runs before onResume, so the field holds the restored state
            // here; clearing it keeps a later resume from reapplying stale state.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause clears
        // the flag.
        isRetainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Storing the state in the field as well means the next onResume applies it once and then
        // clears it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // GettingTrackInfo is written only while a fetch is pending, and the dialog's scroll
        // offset only while the info dialog shows; onCreate reads the rest under the same keys.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        // The preferred player type is reread on every start.
        preferredPlayer = PodcastPreferences.getPlayerType(this);

        // bindRequested is set before binding, so a second onStart before the connection arrives
        // does not bind again; BIND_AUTO_CREATE creates the service when needed.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // and clears all three, so every start registers a fresh set.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio48747$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio48747$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48747.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio48747$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // With the service not yet connected the bar is disabled; otherwise it is brought up to
        // date.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio48747_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        // Unbinds even when only a bind was requested, and clears both flags so the next onStart
        // binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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

        // The cached views are dropped; setTrackTitle and updateSeekBar look them up again.
        trackTitleView = null;
        seekBar = null;

        // hideProgress also clears progressShowing, so no spinner is replayed when the menu is
        // rebuilt.
        hideProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService binder = audioService;
    }

}
