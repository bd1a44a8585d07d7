/*
 * Shows a playlist of tracks defined by resource arrays and controls playback through a bound
 * audio service. When the tracks are expandable, a playlist manager service loads a saved JSON
 * copy or expands the resources and reports back by broadcast, and the playlist receiver installs
 * the result; otherwise the playlist is built directly in onCreate. onStart binds the audio
 * service and registers three receivers, and onStop unbinds, unregisters and saves an expandable
 * playlist, so the two must stay balanced. Shuffle and repeat modes live in shared preferences and
 * are read on demand; menu and button actions become service intents or cache and ringtone
 * requests.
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
 * Implements OnClickListener so one onClick serves the transport buttons and the two mode
 * indicators wired up in onCreate.
 */
public class Audio48790 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static default copied by the alarm, ringtone, notification and share flags when an instance
     * is created, so a later change affects only instances created afterwards.
     */
    static boolean defaultEnabled = true;

    /**
     * One checker shared by all instances, consulted in onCreate to decide the action bar's
     * home-as-up display.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    /**
     * Set in onCreate from the track resources and kept in the saved state; onStop saves and
     * onRestart reloads or expands only when it is true.
     */
    private boolean playlistExpandable;
    /**
     * The activity's playlist; the playlist receiver replaces it with the manager's result, and it
     * is the list given to the adapter and pushed to the audio service.
     */
    Playlist playlist;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeIndex = -1;

    /**
     * Re-read from preferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private ImageView backgroundImage;

    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Package-visible so the receivers can reach them; both are looked up lazily, and onStop
     * clears seekBar so the next update finds the view again.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    private TextView totalTimeView;

    /**
     * Created once by showToast and reused, so a new message replaces the previous toast's text
     * instead of queuing another toast.
     */
    private Toast toast = null;

    /**
     * Holds the refresh action only while the options menu keeps it; null means a spinner request
     * has to wait in progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Added to list positions to form track indices; it is private and stays at 0 here, so list
     * position 3 means track 3.
     */
    private int listOffset;
    /**
     * Receivers are created and registered in onStart and unregistered and nulled in onStop; the
     * null checks in onStart keep each from being registered twice.
     */
    private Audio48790$AudioServiceReceiver audioReceiver;
    private Audio48790$SetRingtoneReceiver ringtoneReceiver;
    private Audio48790$PlaylistManagerReceiver playlistReceiver;

    /**
     * Track-info dialog state: whether the dialog shows, the item being fetched, the running task
     * and the text for each section. All of it is written to the saved state and read back in
     * onCreate.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state captured when the instance is saved or restored, applied once in onResume
     * and then dropped.
     */
    private Parcelable listState;
    /**
     * When true, restoreListState may start track 0 once a playlist and service are present, then
     * clears it; onCreate resets it to false.
     */
    boolean restorePending;
    boolean pendingFlag = false;
    private boolean alarmEnabled = defaultEnabled;
    /**
     * URI compared by isNewBadHtml; a live item with this URI gets empty metadata instead of a new
     * fetch. It is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    PlaylistExpandTask expandTask;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * honours it.
     */
    private boolean progressWhenReady;
    private boolean ringtoneEnabled = defaultEnabled;
    private boolean notificationEnabled = defaultEnabled;
    private boolean shareEnabled = defaultEnabled;
    private boolean shareMenuEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * The last text given to setTrackTitle; the receivers compare it with the no-track string, and
     * it survives recreation through the saved state.
     */
    String statusText;
    /**
     * Created on the thread that constructs the activity, so posted runnables run on that thread's
     * looper; used to deliver track-info results.
     */
    private final Handler handler = new Handler();

    private PlayerCacheRefreshTask cacheRefreshTask;

    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Connection object used for every bind and unbind of the audio service.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    AudioService audioService;
    /**
     * bindRequested stays true from a bindService call until onStop, so a bind whose connection
     * has not arrived is neither requested twice nor left unreleased.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Connection for the cache service; audioCacheService may be null, and the cache actions below
     * check it and fall back to an intent or do nothing.
     */
    private ServiceConnection audioCacheConnection = new CacheServiceConnection3(this);
    AudioCacheService audioCacheService;

    boolean cacheServiceBound;

    /**
     * Started when the service pauses on this playlist and stopped on Playing, Preparing and
     * Stopped, at which point the time label is made visible.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));

    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater2(this);

 
    /**
     * Stores the first visible row and the pixel offset of its top so restoreListState can scroll
     * back exactly, plus the playlist's player state and current track. E.g. row 5 scrolled 12 px
     * off the top stores listIndex 5 and listTop -12.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no child views (an empty list) the offset is 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * Binds the list to the current playlist, restores the saved scroll position and, once, starts
     * playback when a restore is pending.
     */
    void restoreListState(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the playlist into it, which
            // relies on the adapter being the PlaylistAdapter set here.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48790));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults to the top of the list when nothing has been saved.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (restorePending && playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                // && binds tighter than ||. A stopped service starts track 0 every time. A
                // paused one starts it only when it is not paused on this playlist, so coming
                // back to a paused list does not restart it.
                if (audioService.isStopped() || audioService.isPaused() && !playlistPlaying) {
                    playTrack(0);
                }

                // Cleared whether or not a track was started, so the check runs only once per
                // pending restore.
                restorePending = false;
            }
        }
    }

    /**
     * Selects trackNum, hands the playlist to the service and asks it to play that index. The
     * adapter must already exist (restoreListState sets it), and nothing is sent when it has no
     * item at that index or the service reference is null.
     */
    void playTrack(int trackNum) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNum);
        }

        if (getListAdapter().getItem(trackNum) != null && audioService != null) {
            // The playlist is set and committed before the play intent goes out, so the service
            // starts from this list rather than a previous one.
            audioService.setPlaylist(playlist);
            audioService.commitPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", trackNum);
            startService(intent);

            // Dropping the cached view makes the next updateSeekBar re-read the title from the
            // service.
            trackTitleView = null;

            // Binds with the same play intent when not yet bound, marking the bind as pending so
            // onStart and onStop treat it as such.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * True when the service holds this same playlist, whatever its playback state; false if either
     * side is missing.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * A missing telephony manager counts as cellular-capable; only a phone type of NONE returns
     * false.
     */
    private boolean supportsCellular() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text share intent. With a current service track it uses the listening-to text
     * for its title, then the URI for remote items; otherwise it describes the playlist's current
     * item; if the text is still empty, the app title is used.
     */
    private Intent createShareIntent() {
        Intent shareIntent = null;

        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getTrackTitle();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                // Example: title T of a remote item at URI U gives the listening-to text for T, a
                // space, then U; a remote item without a title gives U alone.
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getItemTitle(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * Shows the spinner on the refresh action if it exists; otherwise records the request so
     * onCreateOptionsMenu can show it once the item is created.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Describes an item as its title with artist, album and year in brackets, followed by the URI
     * for remote items, all wrapped in the listening-to string. Example: title Song, artist A, no
     * album, year 2001 gives Song (A, 2001). An untitled item falls back to its URI, and a null
     * item to an empty title.
     */
    private String getItemTitle(AudioItem item) {
        String title = "";

        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String program = item.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasProgram= (program != null && program.length() > 0);
                // Brackets are added only when at least one of the three parts is present; parts
                // are joined with a comma in artist, album, year order.
                if (hasArtist|| hasAlbum || hasProgram) {
                    title += " (";

                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasProgram) {
                            title += ", " + program;
                        }
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasProgram) {
                            title += ", " + program;
                        }
                    }
                    else if (hasProgram) {
                        title += program;
                    }

                    title += ")";
                }

                // The URI is appended only to titled remote items; untitled items already use the
                // URI as the whole title.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
            else {
                String filename = item.getUri();
                title = (filename != null && filename.length() > 0 ? item.getUri() : "");
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Starts the ringtone service for the item at index after checks that each show a toast and
     * stop: external storage must be mounted, a playlist and a valid item must exist, live streams
     * are refused, and the phone ringtone type needs telephony. The service answers by broadcast.
     */
    private void setRingtone(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!supportsCellular() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the fetch as finished by clearing the task and item, then posts the UI update to the
     * handler so it runs on the handler's thread whichever thread calls this.
     */
    void showTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new AudioLoadRunnable(this, item, metadata));
        }
    }

    // Fills the track info fields from the item and, for streams, from the server metadata.
    void applyTrackMetadata(AudioItem item, TrackMetadata2 metadata) {
        // The empty sentinel is compared by reference, so only that exact object counts as no
        // metadata.
        if (metadata != null && metadata != TrackMetadata2.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title from the stream, the title becomes the item title, a blank
                // line, then the song title.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }

            // Five lines: online or offline status (any non-zero stream status counts as online),
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are empty on every path, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and the service's playlist, updates the
     * indicator, persists the mode and optionally shows a toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service's list is reshuffled only when its order differs from the freshly
                // shuffled activity playlist; when both already share one order, a second shuffle
                // would split them.
                if (!(playlist != null && servicePlaylist.hasSameOrder(playlist))) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playlistMode);

        // Stored under PLAYLIST_MODE in the preferences file getPlaylistMode reads, so the choice
        // survives restarts and is reapplied to loaded playlists.
        SharedPreferences settings = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        // Menu selections pass null and change the mode silently; indicator taps pass a message.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the playlist, updates the indicator and persists it under
     * REPEAT_MODE; the service is updated even when there is no playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * One Toast is reused so repeated taps replace the text on screen instead of stacking toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * Maps each repeat mode to its icon; an unlisted mode shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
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
     * Both modes are read from preferences rather than the playlist, so the icons match what was
     * last saved.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Removes the spinner and cancels any pending spinner request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes the seek bar and time labels from the service. The bar is enabled only when the
     * service holds this playlist; otherwise it is disabled and nothing else changes. The view is
     * looked up on every call, which replaces the null left by onStop.
     */
    final void updateSeekBar() {
        if ((seekBar = (SeekBar) findViewById(R.id.seekbar)) != null) {
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);

                // Without a loaded track the bar goes to 0 and the labels keep their text.
                if (audioService.hasTrack()) {

                    // Max is the track duration, so progress values are in the same unit as
                    // getPosition.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    int seekPosition = audioService.getPosition();
                    // -1 means the position is unknown and is shown as 0:00.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormat.format(seekPosition));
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

                    // progressUpdater is scheduled one second out only while playing; a paused or
                    // stopped service gets this single refresh.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on every call.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * When both buttons exist exactly one is visible: pause only when playing is true and this
     * playlist is the service's, play otherwise. Buttons not yet found are looked up lazily.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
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
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the label up lazily and does nothing if the layout lacks it.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers pass one of the three types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeName;
    }

    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Asks the playlist manager to build the playlist from the resource arrays. An empty playlist
     * with the fixed id and saved modes goes into the manager's static slot before the service
     * starts, so it is already in place when the request is handled; the result arrives as a
     * PLAYLIST_EXPANDED broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio48790_PlaylistManager.class);

        Playlist initialPlaylist = new PlaylistBuilder(this)
                .setId("Audio48790/playlist_396730_341420_48790")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (initialPlaylist != null) {
            Audio48790_PlaylistManager.setCurrentPlaylist(initialPlaylist);

            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48790_track_files);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48790_track_titles);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio48790_track_descriptions);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48790_track_types);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48790_playlist.json");
            // The manager saves the expanded list itself, which is why the expanded-broadcast
            // branch does not call savePlaylist.
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays until the expanded or error broadcast calls hideProgress.
            showProgress();
        }
        else {
            // If no playlist could be built, the list is rebound to whatever playlist the activity
            // already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the receivers' comparisons
     * still see the latest text.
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
     * Reads the saved mode, defaulting to OFF when nothing is stored; an unknown stored name makes
     * valueOf throw. The playlist, service and OFF fallbacks apply only when the preferences
     * object itself is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences settings = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, with SEQUENTIAL as the stored default and last fallback.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences settings = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            playlistMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();

        // Saves the scroll position on every pause, so restoreListState always has a recent value.
        saveListPosition();

        configChanging = false;
    }

    /**
     * Puts the activity's playlist in the manager's static slot before starting the SAVE request,
     * so the manager writes this list to the JSON file; it answers with PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.SAVE", null, this, Audio48790_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48790_playlist.json");
        Audio48790_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache refresh, unbinds the service, unregisters the three receivers
     * and drops cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio48790_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // bindRequested covers a bind whose connection has not arrived yet, so that bind is
        // released as well.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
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

        // Dropping these makes later updates look the views up again after a restart.
        trackTitleView = null;
        seekBar = null;

        hideProgress();

        ActivityHooks.onStop(this);
    }

    /**
     * Cancels any track-info fetch, drops the service reference and clears the background image's
     * drawables so the view no longer references them.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    /**
     * Refreshes the theme and player type, binds the audio service unless a bind is in place or
     * pending, registers the three receivers, then refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!this.serviceBound && !this.bindRequested) {
            bindRequested = true;
            // Binds with the START action and player type 0; BIND_AUTO_CREATE creates the service
            // if it is not running.
            Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each filter lists the action strings its receiver branches on; a new action has to be
        // added both here and in the receiver.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Audio48790$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio48790$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio48790$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // If audioService is still null at this point, the bar is disabled until a later update.
        updateSeekBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies the list state captured in onSaveInstanceState or onRestoreInstanceState once,
        // then drops it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, the track-info dialog state, the spinner and refresh flags, expandability
     * and the title, which onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // An item still being fetched is saved so onCreate treats the fetch as unfinished.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is recorded only while the dialog is showing and its view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the list state is read here; onCreate restored the rest, and onResume applies this
        // one.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For an expandable playlist the manager's last status decides: EXPANDED expands again,
        // SAVED reloads the JSON copy with a maximum age of 86400000 ms (24 × 60 × 60 × 1000, one
        // day), and other statuses do nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus loadStatus = Audio48790_PlaylistManager.readStatus(this);
            if (loadStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (loadStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Inflates the layout and controls, wires the buttons, applies the theme and background,
     * restores saved state, then gets the playlist by loading it through the manager or building
     * it from the resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controlsStub.setInflatedId(-1);
            View v = controlsStub.inflate();
            if (v != null) {
                TextView vv = (TextView) v.findViewById(R.id.track_title);
                if (vv != null) {
                    // An unparsable color leaves the default text color in place.
                    try {
                        vv.setTextColor(ColorParser.parseColor("#f00000"));  // deep red
                    }
                    catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            }
            else {
                controlsStub.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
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

        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        // themeIndex is -1 on a new instance, so this lookup runs once per instance.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean useHomeAsUp = homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid");
            ActionBarHelper.setDisplayOptions(actionBar, false, useHomeAsUp);

            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView;
        boolean restartAsyncTask = false;
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio48790_background_image);
        }
        frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB color laid over the background image.
            frostingView.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String restoredMessage = "got mLastBad7Html: " + lastBadHtml;

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress or a dialog that was showing needs fresh data, so
            // restartAsyncTask makes the load below pass a maximum age of 0 instead of one day.
            if (trackInfoItem != null) {
                restartAsyncTask = true;
            }
            else {
                restartAsyncTask = showingTrackInfo;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Starts false, so restoreListState does not start playback during creation.
        restorePending = false;

        // When the manager is idle, expandability is decided from the resources: an expandable
        // playlist is loaded and later arrives by broadcast, while a plain one is built here and
        // bound at once.
        if (!Audio48790_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio48790_track_types, R.array.Audio48790_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(restartAsyncTask || showingTrackInfo ? 0L : 86400000L);
            }
            else {
                playlist = new PlaylistBuilder(this)
                .setId("Audio48790/playlist_396730_341420_48790")
                .setTracks(this,
                        R.array.Audio48790_track_files,
                        R.array.Audio48790_track_titles,
                        R.array.Audio48790_track_descriptions,
                        R.array.Audio48790_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                restoreListState(listView);
            }
        }
        else {
            // The manager is still busy with an earlier request, and its broadcast will install
            // the playlist; on a fresh start expandability is recomputed, and a running expansion
            // shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio48790_track_types, R.array.Audio48790_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio48790_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, content);

        ScreenHelper.setup(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List position plus listOffset gives the track index; negative results are ignored.
        int trackNum = listOffset + position;

        if (trackNum >= 0) {
            playTrack(trackNum);
        }

        super.onListItemClick(l,  v,  position, id);
    }

    /**
     * Builds the long-press menu for one track. The group id carries the action and the item id
     * carries the list position, which onContextItemSelected decodes; e.g. long-pressing row 2
     * adds share as group 4, id 2. Nothing is added when the playlist is missing or the index is
     * invalid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackNum = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(trackNum)) {
            AudioItem item = playlist.getItem(trackNum);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both the flag and telephony, matching the check in
            // setRingtone.
            if (ringtoneEnabled && supportsCellular()) {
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
     * Reads the group as the action and the item id as the list position, converts it to a track
     * index with listOffset, and performs the action. Each listed group reports handled even when
     * its preconditions fail; other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int position = item.getItemId();
        // An id of -1 is treated as no position and falls through to the superclass.
        if (position != -1) {
            int trackNum = listOffset + position;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(trackNum, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackNum);
                        if (item2 != null) {
                            item2.getType().isLive();
                            trackInfoItem = item2;
                            // Dialog 3 is the progress dialog; its onPrepareDialog reads
                            // trackInfoItem and starts the fetch.
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(trackNum, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(trackNum, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(trackNum);
                            if (item2 != null) {
                                String itemTitle = getItemTitle(item2);
                                if (itemTitle.length() == 0) {
                                    itemTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemTitle);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop are sent only when the row is the current track of this
                        // playlist and the service holds this playlist.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        // Rewinds the current track to 0 and zeroes its cached progress; for any
                        // other track only the cached progress is reset.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackUri(trackNum), 0);
                            }
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackUri(trackNum), 0);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                case 14:
                    playTrack(trackNum);
                    handled = true;
                    break;

                case 15:
                    playTrack(trackNum);
                    handled = true;
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackNum);
                        // Only cacheable, non-live items are downloaded; with the cache service
                        // unbound the request goes out as an intent.
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackNum);
                        // Same as the previous group except that autoplay is false.
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case 13:
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; without it nothing is sent.
                        if (audioCacheService != null) {
                            AudioItem item2 = playlist.getItem(trackNum);
                            if (item2 != null) {
                                audioCacheService.cancelDownload(item2.getUri());
                            }
                        }
                    }
                    handled = true;
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackNum);
                        if (item2 != null) {
                            // Deletes through the bound cache service, or by intent when it is
                            // unbound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item2.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }

        if (!handled) {
            // Anything not handled above goes to the superclass.
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Dialog ids: 0 about, 3 the indeterminate progress shown while track info loads, 2 the
     * track-info dialog. The track-info view is inflated here and kept in trackInfoView, which
     * onPrepareDialog and onSaveInstanceState read.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new PlayerLoadTaskCancelListener(this));
                dialog = progressDialog;
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerClickDismissListener(this))
                        .setOnCancelListener(new PlayerLoadCancelListener(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For dialog 2 copies the stored track-info strings into the view, hiding heading, divider and
     * text for each empty section; for dialog 3 starts the task that fetches the info.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the view exists.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    }
                    else {
                        String trackHasNoTitle = getString(R.string.track_has_no_title);
                        titleTextView.setText(trackHasNoTitle);
                    }
                }

                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the new text has been laid out.
                            scrollView.post(new PlayerScrollToBottomRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLive()) {
                    // A live item whose URI equals lastBadHtml is not fetched again and gets empty
                    // metadata at once.
                    if (isNewBadHtml(item.getUri())) {
                        trackInfoItem = item;
                        AudioLoadCallback callback = new AudioLoadCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        trackInfoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    }
                    else {
                        showTrackInfo(item, TrackMetadata2.empty());
                    }
                }
                else {
                    trackInfoItem = item;
                    MetadataCallback callback = new MetadataCallback(this, item);
                    // Asset files are opened through the asset manager, prefixed by the playlist
                    // folder when there is one; e.g. folder music and URI a.mp3 open music/a.mp3.
                    if (item.isAsset()) {
                        MetadataRetrieverTask retrieverTask = new MetadataRetrieverTask(callback);
                        trackInfoTask = retrieverTask;
                        try {
                            String basename = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String filename = (folder != null && !"".equals(folder) ? folder + "/" + basename : basename);
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            retrieverTask.execute(new AssetFileDescriptor[]{fd});
                        }
                        catch (IOException e) {
                            // On failure the pending fetch is cleared and PlayerTrackInfoUpdater
                            // is posted for the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PlayerTrackInfoUpdater(this, item));
                            }
                        }
                    }
                    else {
                        // Other non-live items go to FileTask with their URI.
                        FileTask fileTask = new FileTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            }
            else if (handler != null) {
                // With no item to fetch, an error runnable is posted.
                handler.post(new PlayerTrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries matching the saved modes each time the menu opens. Any mode other
     * than SEQUENTIAL counts as shuffle on, and an unlisted repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeParentItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeParentItem != null) {
            SubMenu submenu = shuffleModeParentItem.getSubMenu();
            if (submenu != null) {
                int selectedItemId;
                boolean shuffle = (getPlaylistMode() != PlaylistMode.SEQUENTIAL);
                selectedItemId = (shuffle ? R.id.shuffle_mode_on : R.id.shuffle_mode_off);

                MenuItem item = submenu.findItem(selectedItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatModeParentItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeParentItem != null) {
            SubMenu submenu = repeatModeParentItem.getSubMenu();
            if (submenu != null) {
                int selectedItemId;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS:
                        selectedItemId = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        selectedItemId = R.id.repeat_mode_single;
                        break;

                    case OFF:
                        selectedItemId = R.id.repeat_mode_off;
                        break;

                    default:
                        selectedItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = submenu.findItem(selectedItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the audio menu, sets up or removes sharing, then adds the default menu. The refresh
     * item is kept and remembered only when needRefreshAction is set, and a spinner requested
     * earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, from the track playing
                    // at that moment.
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            MenuItem item = menu.findItem(R.id.refresh);
            refreshMenuItem = item;
            if (progressWhenReady) {
                showProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Items not handled here go first to ActionBarHelper, then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before rebuilding so the refreshed list can return
                // to it.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items leave handled false, so after the mode changes the item still
            // passes to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items change the mode only when a playlist exists; otherwise they fall
                // through to the other handlers.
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
                    AudioService svc = audioService;
                }
                // Shows the no-current-track toast on every selection of this item.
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
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play pushes the playlist to the service and plays its current index, or
                    // index 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this playlist, prev and next go to the service; otherwise
                // they move the selection within the local playlist and redraw the list.
                boolean playlistPlaying = isPlaylistPlaying();
                if (playlistPlaying) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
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
                boolean playlistPlaying = isPlaylistPlaying();
                if (playlistPlaying) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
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
                        break;
                }
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing the maximum age in milliseconds;
     * the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long elapsedTimeLimit) {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.LOAD", null, this, Audio48790_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48790_playlist.json");
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", elapsedTimeLimit);
        startService(intent);
    }

    // Hands the given playlist to the service, keeping the track the service is on selected.
    void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing when the service reference or the new playlist is null.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // Compares with the activity's own playlist, which the receivers also pass in as
                // newPlaylist; when the service holds a different playlist it is left alone and
                // the method returns before setPlaylist.
                if (!servicePlaylist.equals((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the item the service
                    // is on; otherwise the item is searched in the new list, first as an item,
                    // then by URI, giving -1 if absent.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one outside the new list leaves the new list's selection
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.setPlayerState(audioService.getState());
            }

            // Reached when the service has no playlist, holds an equal one, or holds the same
            // playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.commitPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cached file exists
     * on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null
                && uri != null
                && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * True for a non-null filename that differs from lastBadHtml; a null filename gives false, and
     * a null lastBadHtml makes any non-null filename new.
     */
    private boolean isNewBadHtml(String filename) {
        String lastBadHtml = this.lastBadHtml;
        return (filename != null && !filename.equals(lastBadHtml));
    }

}
