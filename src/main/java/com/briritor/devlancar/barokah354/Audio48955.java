/*
 * Runs a list screen for one playlist with a fixed id, with play controls, a seek bar, shuffle and
 * repeat toggles, per-track context actions and a track-info dialog. onStart binds AudioService
 * and registers three receivers that write service and playlist-manager events back into its
 * fields; onStop saves, unbinds and unregisters. Playback commands go to the service as start
 * intents after setPlaylist and commitPlaylist hand over this screen's playlist. Shuffle and
 * repeat live in shared preferences and are read back on each query. Expandable playlists are
 * loaded, expanded and saved through Audio48955_PlaylistManager.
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

public class Audio48955 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Theme id from ActionBarHelper.getThemeId, fetched in onCreate only while still -1; it also
	 * selects the screen title for share text.
	 */
	int streamType = -1;
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so quick mode toggles replace its text instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and bindRequested track the AudioService binding together: onStart binds only
	 * when both are false, and onStop unbinds when either is true and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context-menu and share entries appear; all start true and nothing
	 * in this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private static boolean initialFlag = true;
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	/**
	 * Views are cached after a lazy findViewById. playTrack and onStop clear trackTitleView so
	 * that the next updatePlaybackControls takes the title from the service again.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Package-visible so the receivers and listeners can move it; updatePlaybackControls looks it
	 * up again on every call and onStop clears it.
	 */
	SeekBar seekBar;
	private Audio48955$AudioServiceReceiver audioServiceReceiver;
	private Audio48955$SetRingtoneReceiver setRingtoneReceiver;
	private Audio48955$PlaylistManagerReceiver playlistManagerReceiver;
	private View trackInfoView;
	private CacheRefreshTask6 infoTask;
	/**
	 * These fields hold the text of the track-info dialog (id 2). fillTrackInfo fills them,
	 * onPrepareDialog shows each non-empty one, and onSaveInstanceState and onCreate carry them
	 * across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. A non-null value counts as a pending fetch: it is
	 * saved as GettingTrackInfo, and when restored it makes onCreate load the playlist with max
	 * age 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task; onDestroy cancels it, and showTrackInfo or a failed asset open clear
	 * it.
	 */
	TrackInfoTask infoLoader;
	/**
	 * Last URI compared by isNewHtml: a live item with this URI gets empty metadata instead of a
	 * new fetch. It is declared volatile for visibility across threads.
	 */
	volatile String lastHtml;
	/**
	 * Set by onSaveInstanceState or onRestoreInstanceState and applied once in onResume, which
	 * then clears it.
	 */
	private Parcelable listState;
	/**
	 * refreshSpinning remembers a progress request made before the refresh menu item existed, so
	 * that onCreateOptionsMenu can start the spinner later.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshSpinning;
	/**
	 * True only for expandable playlists; it decides whether the options menu keeps its refresh
	 * item.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Added to every list position to get the playlist index; nothing in this class assigns it, so
	 * it stays 0.
	 */
	private int listOffset;
	/**
	 * When set, the next updateListAdapter call with a bound service may start track 0, and that
	 * call clears the flag.
	 */
	boolean needsSync;
	private boolean retainingConfig;
	/**
	 * This screen's playlist; the playlist-manager receiver replaces it when a load or expansion
	 * finishes.
	 */
	Playlist playlist;
	PlaylistExpandTask playlistExpandTask;
	boolean showingTrackInfo;
	/**
	 * The bound service; it is null before connection and after onDestroy, and every use here
	 * checks for null or calls isServicePlayingPlaylist first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheBound;
	/**
	 * Last text passed to setTrackTitle. It is saved across recreation, and the receivers compare
	 * it with the no-track string.
	 */
	String statusText;
	/**
	 * Blinks the current time while playback is paused; startTimeBlink and stopTimeBlink drive it.
	 */
	ProgressTimer loadingIndicator = new ProgressTimer(new BlinkIndicatorTask(this));
	/**
	 * updatePlaybackControls posts this on the seek bar one second after it sees the service
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdateTask(this);
	boolean hasPendingUpdate = false;
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * serviceConnection is used for every bind and unbind of AudioService in this class.
	 */
	private ServiceConnection serviceConnection = new QueueServiceConnection(this);
	private ServiceConnection cacheConnection = new QueueCacheConnection(this);
	
	/**
	 * Shows exactly one of play and pause. Pause appears only when the caller reports playing and
	 * the service holds this playlist, so playback of another playlist still shows play here. Each
	 * button is looked up lazily, and a missing one is skipped.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
        final boolean bothPlaying = playing && isServicePlayingPlaylist();
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            if (bothPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            if (bothPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Builds share text for an item: the title, then a parenthesised list of year, artist and
     * album with empty parts skipped, then the URI for remote items. For example, title "A", empty
     * year, artist "B", album "C" and a remote URI "u" give "A (B, C) u". The result is always
     * wrapped in the listening_to string, and a null item wraps an empty string.
     */
    private String getNowPlayingText(final AudioItem ai) {
        String nowPlaying = "";
        if (null != ai) {
            nowPlaying = ai.getTitle();
            if (null != nowPlaying && nowPlaying.length() > 0) {
                final String genre = ai.getYear();
                final String artist = ai.getArtist();
                final String album = ai.getAlbum();
                final boolean genreExists = null != genre && genre.length() > 0;
                final boolean artistExists = null != artist && artist.length() > 0;
                final boolean albumExists = null != album && album.length() > 0;
                // The nested checks put a comma only between parts that are present, so a lone
                // album gives "A (C)".
                if (genreExists || artistExists || albumExists) {
                    nowPlaying += " (";
                    if (genreExists) {
                        nowPlaying += genre;
                        if (artistExists) {
                            nowPlaying = nowPlaying + ", " + artist;
                        }
                        if (albumExists) {
                            nowPlaying = nowPlaying + ", " + album;
                        }
                    }
                    else if (artistExists) {
                        nowPlaying += artist;
                        if (albumExists) {
                            nowPlaying = nowPlaying + ", " + album;
                        }
                    }
                    else if (albumExists) {
                        nowPlaying += album;
                    }
                    nowPlaying += ')';
                }
                if (ai.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += ' ';
                    }
                    nowPlaying += ai.getUri();
                }
            }
            else {
                // An untitled item uses its URI alone, or an empty string when the URI is missing
                // too.
                final String url = ai.getUri();
                if (null != url && url.length() > 0) {
                    nowPlaying = ai.getUri();
                }
                else {
                    nowPlaying = "";
                }
            }
        }
        return this.getString(R.string.listening_to, new Object[] { nowPlaying });
    }
    
    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound; which is 1,
     * 2 or 4, as getSoundTypeName maps them. Mounted external storage, a playlist and a valid
     * index are required. Live streams are refused, and so are ringtones where hasCellularRadio is
     * false. Each refusal shows a long toast. The outcome returns only as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setItemAsSound(final int position, final int which) {
        final String extStorageState = Environment.getExternalStorageState();
        if ("mounted".equals(extStorageState)) {
            if (null != this.playlist) {
                AudioItem ai = null;
                if (this.playlist.isValidIndex(position)) {
                    ai = this.playlist.getItem(position);
                }
                if (null != ai) {
                    if (ai.getType().isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getSoundTypeName(which) }), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasCellularRadio() && which == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", ai);
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", which);
                        this.startService(intent);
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getSoundTypeName(which) }), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the JSON playlist file, passing maxAge as milliseconds.
     * onCreate passes 0 when track info must be restored and 86400000 (24 hours) otherwise. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent managerIntent = new Intent("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.action.LOAD", null, this, Audio48955_PlaylistManager.class);
        managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48955_playlist.json");
        managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(managerIntent);
    }
    
    /**
     * On the first call it creates the PlaylistAdapter; later calls give the existing adapter the
     * current playlist. It then restores the scroll position that saveListPosition stored. It does
     * nothing without a list view.
     */
    private void updateListAdapter(final ListView listView) {
        if (null != listView) {
            if (null == this.getListAdapter()) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio48955));
            }
            else {
                final PlaylistAdapter pa = (PlaylistAdapter)this.getListAdapter();
                if (null != pa) {
                    pa.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences settings = this.getPreferences(0);
            if (null != settings) {
                // The index and pixel offset come from saveListPosition; when nothing was saved,
                // both default to 0, which is the top of the list.
                final int firstVisiblePosition = settings.getInt("listIndex", 0);
                final int firstItemTop = settings.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(firstVisiblePosition, firstItemTop);
            }
            if (this.needsSync && null != this.playlist && null != this.audioService) {
                // foregroundPlaylist is true when the service already holds this screen's
                // playlist.
                final boolean foregroundPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Starts the first track when the service is stopped, or paused on another
                // playlist, as the other screens do.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !foregroundPlaylist)) {
                    this.playTrack(0);
                }
                // Cleared so that the automatic start happens at most once per request.
                this.needsSync = false;
            }
        }
    }
    
    /**
     * Clears the pending item and loader so that the fetch counts as finished, then posts the
     * display step to the main-thread handler instead of running it inline.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata2 tm) {
        this.trackInfoItem = null;
        this.infoLoader = null;
        if (null != this.handler) {
            this.handler.post(new QueuePlayPreparedRunnable(this, item, tm));
        }
    }
    
    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(final PlaylistMode shuffleMode) {
        final ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (null != shuffleIndicator) {
            switch (shuffleMode) {
                case SHUFFLE: {
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Applies a mode to this screen's playlist, the service's playlist, the indicator and the
     * preferences. Turning shuffle on reshuffles this playlist. The service's playlist is
     * reshuffled only when its order differs from this one, so one already in the same order keeps
     * it. A non-empty description is shown as a toast; the options menu passes null to stay
     * silent.
     */
    private void setShuffleMode(final PlaylistMode mode, final String description) {
        if (null != this.playlist) {
            this.playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist foregroundPlaylist = null;
        if (null != this.audioService) {
            foregroundPlaylist = this.audioService.getPlaylist();
        }
        if (null != foregroundPlaylist) {
            foregroundPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE && (null == this.playlist || !foregroundPlaylist.hasSameOrder(this.playlist))) {
                foregroundPlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(mode);
        // Stored under PLAYLIST_MODE in the shared "com.briritor.devlancar.barokah354.AudioActivity" preferences,
        // where getShuffleMode reads it back; commit writes synchronously.
        final SharedPreferences settings = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (null != settings) {
            final SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (null != description && description.length() > 0) {
            this.showToast(description);
        }
    }
    
    private void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (null != repeatIndicator) {
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Unlike shuffle, repeat is set on the service itself rather than on the service's playlist,
     * then on this playlist, the indicator and the REPEAT_MODE preference that getRepeatMode
     * reads.
     */
    private void setRepeatMode(final RepeatMode mode, final String description) {
        if (null != this.audioService) {
            this.audioService.setRepeatMode(mode);
        }
        if (null != this.playlist) {
            this.playlist.setRepeatMode(mode);
        }
        this.updateRepeatIndicator(mode);
        final SharedPreferences settings = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (null != settings) {
            final SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (null != description && description.length() > 0) {
            this.showToast(description);
        }
    }
    
    /**
     * Null is never new. Any other string is new unless it equals lastHtml; onPrepareDialog passes
     * live item URIs here.
     */
    private boolean isNewHtml(final String html) {
        return html != null && !html.equals(this.lastHtml);
    }
    
    /**
     * Makes index current, hands the playlist to the service and sends a play intent carrying the
     * track index. The item is read through getListAdapter, so an adapter must already be set.
     * Nothing is sent without an item at that position or without a service. If no bind is in
     * place yet, the same intent is used to bind; otherwise the controls refresh at once.
     */
    private void playTrack(final int index) {
        if (null != this.playlist) {
            this.playlist.setCurrentIndex(index);
        }
        final AudioItem ai = (AudioItem)this.getListAdapter().getItem(index);
        if (null != ai && null != this.audioService) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.commitPlaylist();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes the next updatePlaybackControls rewrite the
            // title from the service.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updatePlaybackControls();
            }
        }
    }
    
    /**
     * Ignores null or empty text; the toast is created once and reused.
     */
    private void showToast(final String message) {
        if (null != message && message.length() > 0) {
            if (null == this.toast) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != this.toast) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }
    
    /**
     * Maps the type codes used by setItemAsSound and the context menu: 1 is ringtone, 2
     * notification sound, 4 alarm sound. Any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        switch (type) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }
    
    /**
     * Looked up lazily; a layout without this view makes the call do nothing.
     */
    private void setTotalTimeText(final String timeText) {
        if (null == this.totalTimeView) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (null != this.totalTimeView) {
            this.totalTimeView.setText(timeText);
        }
    }
    
    final void setCurrentTimeText(final String timeText) {
        if (null == this.currentTimeView) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (null != this.currentTimeView) {
            this.currentTimeView.setText(timeText);
        }
    }
    
    /**
     * Builds a playlist without tracks, with the fixed id, the current modes and this class as
     * owner, and stores it as the manager's current playlist. The manager is then asked to fill it
     * from the four resource arrays and save it to the JSON file. The spinner runs until the
     * manager's EXPANDED or ERROR_EXPANDING broadcast calls hideProgress. If the build returns
     * null, a toast appears and the existing playlist is shown again.
     */
    final void expandPlaylist() {
        final Intent managerIntent = new Intent("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio48955_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio48955/playlist_396730_341420_48955").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (null != newPlaylist) {
            Audio48955_PlaylistManager.setCurrentPlaylist(newPlaylist);
            managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48955_track_files);
            managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48955_track_titles);
            managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio48955_track_descriptions);
            managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48955_track_types);
            managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48955_playlist.json");
            managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(managerIntent);
            this.showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }
    
    /**
     * statusText is recorded even when the view is missing, so the text still survives recreation.
     */
    final void setTrackTitle(final String title) {
        this.statusText = title;
        if (null == this.trackTitleView) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (null != this.trackTitleView) {
            this.trackTitleView.setText(title);
        }
    }
    
    /**
     * Reads REPEAT_MODE from the shared preferences, with OFF as the default. A stored name
     * outside RepeatMode makes valueOf throw IllegalArgumentException. The playlist, service and
     * OFF fallbacks apply only while mode is still null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences settings = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (null != settings) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (null == mode) {
            if (null != this.playlist) {
                mode = this.playlist.getRepeatMode();
            }
            else if (null != this.audioService) {
                mode = this.audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    
    /**
     * Reads PLAYLIST_MODE the same way, with SEQUENTIAL as the default; an unknown stored name
     * throws IllegalArgumentException.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        final SharedPreferences settings = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
        if (null != settings) {
            mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (null == mode) {
            if (null != this.playlist) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (null != this.audioService) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Stores the first visible row and its pixel offset so that updateListAdapter can restore the
     * exact scroll, plus the playlist's player state and current index. For example, row 12
     * scrolled 30 px under the top gives listIndex 12 and listTop -30. An empty list stores top 0.
     */
    private void saveListPosition() {
        final int index = this.getListView().getFirstVisiblePosition();
        final View v = this.getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences settings = this.getPreferences(0);
        if (null != settings) {
            final SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (null != this.playlist) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when the service reference is set, a playlist exists and isSamePlaylist matches it
     * with the service's playlist; the receivers and prev/next use this test.
     */
    final boolean isServicePlayingPlaylist() {
        return null != this.audioService && null != this.playlist && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    /**
     * A missing TelephonyManager counts as having a radio; otherwise any phone type other than 0
     * does. It decides whether ringtones can be set or offered.
     */
    private boolean hasCellularRadio() {
        final TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return null == tm || tm.getPhoneType() != 0;
    }

    
    /**
     * Builds a plain-text SEND intent. With a service track, the text is the service title, unless
     * that is the no-track placeholder, plus the URI for remote items. Otherwise it is the
     * playlist's current item through getNowPlayingText. If the text is still empty, the screen
     * title from ActionBarHelper is used.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (null != this.audioService && this.audioService.hasTrack()) {
            final String nowPlayingTitle = this.audioService.getTrackTitle();
            if (null != nowPlayingTitle && nowPlayingTitle.length() > 0) {
                final String someString = this.getString(R.string.no_track);
                if (!nowPlayingTitle.equals(someString)) {
                    nowPlaying = this.getString(R.string.listening_to, new Object[] { nowPlayingTitle });
                }
            }
            final AudioItem ai = this.audioService.getCurrentItem();
            if (null != ai && ai.isRemote()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += ' ';
                }
                nowPlaying += ai.getUri();
            }
        }
        else if (null != this.playlist && this.playlist.getCurrentIndex() != -1) {
            nowPlaying = this.getNowPlayingText(this.playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.streamType) });
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", nowPlaying);
        return intent;
    }
    
    /**
     * Shows the spinner on the refresh item when the menu exists. Otherwise it sets
     * refreshSpinning, so that onCreateOptionsMenu starts the spinner once the item appears.
     */
    private void showProgress() {
        if (null != this.refreshMenuItem) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshSpinning = false;
        }
        else {
            this.refreshSpinning = true;
        }
    }
    
    /**
     * Clears both the visible spinner and any pending request.
     */
    final void hideProgress() {
        if (null != this.refreshMenuItem) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshSpinning = false;
    }
    
    /**
     * Refreshes the seek bar, times, title and buttons from the service. The bar is enabled only
     * when the service holds this playlist; its maximum is then the service duration and its
     * progress the position, with 0 and 0:00 when the service reports -1. While playing,
     * progressRunnable runs after one second. A new seek listener is set on every call.
     */
    final void updatePlaybackControls() {
        // Looked up again on every call, because onStop clears the field.
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (null != this.seekBar) {
            if (null != this.audioService && this.isServicePlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is taken from the service only when no title view is cached, which
                    // playTrack and onStop arrange by clearing it.
                    if (null == this.trackTitleView) {
                        this.setTrackTitle(this.audioService.getTrackTitle());
                    }
                    final int currentPosition = this.audioService.getPosition();
                    if (currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        this.setCurrentTimeText(TimeFormat.format(currentPosition));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    final int totalTime = this.audioService.getDuration();
                    if (totalTime != -1) {
                        this.setTotalTimeText(TimeFormat.format(totalTime));
                    }
                    else {
                        this.setTotalTimeText("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new QueueSeekBarListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The playlist reaches the manager through its static current-playlist slot, not the intent,
     * so that slot must be set before startService.
     */
    final void savePlaylist() {
        final Intent managerIntent = new Intent("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.action.SAVE", null, this, Audio48955_PlaylistManager.class);
        managerIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48955_playlist.json");
        Audio48955_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(managerIntent);
    }
    
    // Static helpers used by the receivers and listener classes of this screen.
    
    static String formatTime(final int time) {
        // Shared by the listener classes so that elapsed and total times use the same TimeFormat
        // layout as this class.
        return TimeFormat.format(time);
    }
    
    static void refreshListAdapter(final Audio48955 audio, final ListView listView) {
        audio.updateListAdapter(listView);
    }
    
    /**
     * Fills the dialog fields from an item and optional stream metadata. For metadata other than
     * the instance returned by empty(), the title gets the stream's song title after a blank line.
     * The shoutcast text then lists status, current and unique listeners, peak, maximum and
     * bitrate, one per line; status is online for any nonzero value. Artist, album and year are
     * always blanked, and the description comes from the item.
     */
    static void fillTrackInfo(final Audio48955 audio, final AudioItem item, final TrackMetadata2 metadata) {
        if (metadata != null && metadata != TrackMetadata2.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }
    
    static boolean isDebugPlayback() {
        return true;
    }
    
    /**
     * True only with a cache service, a non-empty URI and an existing file at the path the cache
     * service gives for that URI.
     */
    static boolean isCached(final Audio48955 audio, final String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0 && new File(audio.audioCacheService.getCachedFilePath(uri)).exists();
    }
    
    static void postTrackInfo(final Audio48955 audio, final AudioItem item, final TrackMetadata2 metadata) {
        audio.showTrackInfo(item, metadata);
    }
    
    // Hands the given playlist to the service, keeping the service's current track and state.
    static void syncServicePlaylist(final Audio48955 audio, final Playlist playlist) {
        // When the service's playlist differs from this screen's but is the same list, the playing
        // track is found in the new playlist. The service's own index is used if it still points
        // at the playing item; otherwise the item is searched by identity, then by URI. For
        // example, a track at index 3 that moved to index 5 gets index 5. A different list returns
        // early, and the service keeps it.
        if (null != audio.audioService && null != playlist) {
            final Playlist backgroundPlaylist = audio.audioService.getPlaylist();
            if (null != backgroundPlaylist) {
                Playlist.prepareComparison();
                if (!backgroundPlaylist.equals((Object)audio.playlist)) {
                    if (!backgroundPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int resumeIndex = backgroundPlaylist.getCurrentIndex();
                    if (resumeIndex == -1 || !AudioItem.isSameItem(backgroundPlaylist.getItem(resumeIndex), audio.audioService.getCurrentItem())) {
                        final AudioItem another = audio.audioService.getCurrentItem();
                        if (null != another) {
                            resumeIndex = playlist.indexOf(another);
                            if (resumeIndex == -1) {
                                resumeIndex = playlist.indexOfUri(another.getUri());
                            }
                        }
                        else {
                            resumeIndex = -1;
                        }
                    }
                    // An index not found stays -1 and fails this check, so the playlist keeps its
                    // own current index.
                    if (playlist.isValidIndex(resumeIndex)) {
                        playlist.setCurrentIndex(resumeIndex);
                    }
                }
                // Copies the service's player state into the playlist, including when the
                // playlists were already equal.
                playlist.setPlayerState(audio.audioService.getState());
            }
            // Also reached when the service has no playlist, which simply hands it this one.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.commitPlaylist();
        }
    }
    
    static void setPlayButtonsState(final Audio48955 audio, final boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }
    
    static boolean isDebugPosition() {
        return false;
    }
    
    static boolean checkNewHtml(final Audio48955 audio, final String html) {
        return audio.isNewHtml(html);
    }
    
    static boolean isDebugText() {
        return true;
    }
    
    /**
     * These helpers clear one field and return the value stored, so callers can use the reset
     * inside an expression.
     */
    static int resetTrackInfoScroll(final Audio48955 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }
    
    static boolean isDebugCache() {
        return false;
    }
    
    static AudioItem clearTrackInfoItem(final Audio48955 audio) {
        audio.trackInfoItem = null;
        return null;
    }
    
    static TrackInfoTask clearInfoLoader(final Audio48955 audio) {
        audio.infoLoader = null;
        return null;
    }
    
    /**
     * Does nothing until the current-time view has been looked up; after stopping the blink, it
     * makes that view visible.
     */
    static void stopTimeBlink(final Audio48955 audio) {
        if (null != audio.loadingIndicator && null != audio.currentTimeView) {
            audio.loadingIndicator.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Puts the bar at 0 and the text at 0:00, looking the bar up first if onStop or startup left
     * it null.
     */
    static void resetSeekBar(final Audio48955 audio) {
        if (null == audio.seekBar) {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if (null != audio.seekBar) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }
    
    static void startTimeBlink(final Audio48955 audio) {
        if (null != audio.loadingIndicator) {
            audio.loadingIndicator.start();
        }
    }
    
    /**
     * Both indicators are redrawn from the preferences, not from the playlist.
     */
    static void updateModeIndicators(final Audio48955 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }
    
    static void playFirstTrack(final Audio48955 audio) {
        audio.playTrack(0);
    }
    
    static boolean clearNeedsSync(final Audio48955 audio) {
        audio.needsSync = false;
        return false;
    }
    
    static PlaylistExpandTask clearExpandTask(final Audio48955 audio) {
        audio.playlistExpandTask = null;
        return null;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // ActivityHooks runs before the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Handles the control buttons. Play hands this playlist to the service and starts its current
     * index, or 0 without a playlist. Pause and stop are forwarded unchanged. Prev and next go to
     * the service only when it holds this playlist; otherwise they move only this playlist's
     * cursor and redraw the rows without playing.
     */
    @Override
    public void onClick(final View view) {
        if (null != view) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (null != this.audioService) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.commitPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", (null != this.playlist) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (null != this.audioService) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (null != this.audioService) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isServicePlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                }
                else if (null != this.playlist) {
                    this.playlist.previous();
                    final BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (null != listAdapter) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isServicePlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (null != this.playlist) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (null != listAdapter) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, and each change shows a toast.
                if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The item id is the row's list position, as set by onCreateContextMenu, and the group id
     * picks the action; adding listOffset gives the playlist index. Groups 1 to 3 set sound types
     * 1, 2 and 4, group 4 shares, and group 6 opens the track-info progress dialog. The remaining
     * groups act on the service or on the cache service.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = false;
        final int id = item.getItemId();
        if (id != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.setItemAsSound(this.listOffset + item.getItemId(), 1);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationSoundEnabled) {
                        this.setItemAsSound(this.listOffset + item.getItemId(), 2);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmSoundEnabled) {
                        this.setItemAsSound(this.listOffset + item.getItemId(), 4);
                    }
                    break;
                }
                case 4: {
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (null != this.playlist) {
                            // A playlist index that getItem cannot serve shows the
                            // could-not-get-item toast and starts no share.
                            final AudioItem ai = this.playlist.getItem(this.listOffset + item.getItemId());
                            if (null != ai) {
                                String sharedText = this.getNowPlayingText(ai);
                                if (sharedText.length() == 0) {
                                    sharedText = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.streamType) });
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", sharedText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (null != intent) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (null != this.playlist) {
                        final AudioItem ai2 = this.playlist.getItem(this.listOffset + item.getItemId());
                        if (null != ai2) {
                            ai2.getType().isLive();
                            // showDialog(3) runs onPrepareDialog for id 3, which starts the
                            // metadata fetch for this item.
                            this.trackInfoItem = ai2;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(this.listOffset + item.getItemId());
                    break;
                }
                case 15: {
                    this.playTrack(this.listOffset + item.getItemId());
                    break;
                }
                case 16: {
                    // Pause and stop apply only when the service holds this playlist and this row
                    // is its current track.
                    if (null != this.audioService && null != this.playlist && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(this.listOffset + item.getItemId())) {
                        this.audioService.commitPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (null != this.audioService && null != this.playlist && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(this.listOffset + item.getItemId())) {
                        this.audioService.commitPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                // Restarts a track. When this row is playing, the service seeks to 0. In either
                // case, a bound cache service has the stored progress for the track's URI reset to
                // 0. Rows redraw only if one of these happened.
                case 18: {
                    if (null != this.audioService && null != this.playlist) {
                        final boolean playingThisTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(this.listOffset + item.getItemId());
                        if (playingThisTrack) {
                            this.audioService.commitPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (null != this.audioCacheService) {
                                this.audioCacheService.setProgress(this.playlist.getTrackUri(this.listOffset + item.getItemId()), 0);
                            }
                        }
                        else if (null != this.audioCacheService) {
                            this.audioCacheService.setProgress(this.playlist.getTrackUri(this.listOffset + item.getItemId()), 0);
                        }
                        if (playingThisTrack || null != this.audioCacheService) {
                            final BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                            if (null != listAdapter) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Downloads a cacheable, non-live track through a bound cache service, with a
                // third argument of true here and false in group 12. Without that service, the
                // same request goes out as a DOWNLOAD intent with an AUTOPLAY extra of true here
                // and false in group 12.
                case 11: {
                    if (null != this.playlist) {
                        final AudioItem ai2 = this.playlist.getItem(this.listOffset + item.getItemId());
                        if (null != ai2 && ai2.isCacheable() && !ai2.getType().isLive()) {
                            if (null != this.audioCacheService) {
                                this.audioCacheService.download(ai2.getUri(), false, true);
                                // break leaves the switch, and the item is still marked handled.
                                break;
                            }
                            final Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", ai2.getUri());
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 12: {
                    if (null != this.playlist) {
                        final AudioItem ai2 = this.playlist.getItem(this.listOffset + item.getItemId());
                        if (null != ai2 && ai2.isCacheable() && !ai2.getType().isLive()) {
                            if (null != this.audioCacheService) {
                                this.audioCacheService.download(ai2.getUri(), false, false);
                                break;
                            }
                            final Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", ai2.getUri());
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (null != this.playlist && null != this.audioCacheService) {
                        final AudioItem ai2 = this.playlist.getItem(this.listOffset + item.getItemId());
                        if (null != ai2) {
                            this.audioCacheService.cancelDownload(ai2.getUri());
                        }
                    }
                    break;
                }
                // Deletes the cached copy through the bound cache service, or else through a
                // DELETE intent to AudioCacheService.
                case 19: {
                    if (null != this.playlist) {
                        final AudioItem ai2 = this.playlist.getItem(this.listOffset + item.getItemId());
                        if (null != ai2) {
                            if (null != this.audioCacheService) {
                                this.audioCacheService.deleteCachedFile(ai2.getUri());
                                break;
                            }
                            final Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", ai2.getUri());
                            this.startService(intent);
                        }
                    }
                    break;
                }
                default: {
                    // Unknown groups go to the superclass and bypass handled.
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    /**
     * Builds the view, wires the controls and obtains the playlist. An expandable playlist is
     * loaded through the manager, while a plain one is built from resource arrays. No new job
     * starts while the manager is busy, because its broadcast will deliver the playlist.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The music controls are inflated into the stub, and the title text colour comes from a
        // fixed colour string.
        final ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                final TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // An unparsable colour keeps the default text colour.
                        trackTitle.setTextColor(ColorParser.parseColor("#ff0303"));
                    }
                    catch (IllegalArgumentException ex) {
                        // an unparsable colour keeps the default text colour
                    }
                }
            }
        }
        if (null == this.playButton) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (null != this.playButton) {
            this.playButton.setOnClickListener(this);
        }
        if (null == this.pauseButton) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (null != this.pauseButton) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (null != prevButton) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (null != nextButton) {
            nextButton.setOnClickListener(this);
        }
        final View shuffle = this.findViewById(R.id.indicator_shuffle_box);
        if (null != shuffle) {
            shuffle.setOnClickListener(this);
        }
        final View repeat = this.findViewById(R.id.indicator_repeat_box);
        if (null != repeat) {
            repeat.setOnClickListener(this);
        }
        // Keeps an already-set value, so the theme id is fetched only once per instance.
        if (this.streamType == -1) {
            this.streamType = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, Audio48955.homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.streamType);
        }
        final ListView lv = this.getListView();
        this.registerForContextMenu(lv);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (null != this.backgroundImage) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio48955_background_image);
        }
        final View scrollingFrosting = this.findViewById(R.id.background_frosting);
        if (null != scrollingFrosting) {
            scrollingFrosting.setBackgroundColor(2134061875);
        }
        boolean needStartTask = false;
        // Restores the dialog text, status text and refresh state saved by onSaveInstanceState. A
        // pending track-info item sets needStartTask.
        if (null != savedInstanceState) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            final String str = "got mLastBad7Html: " + this.lastHtml;
            this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                needStartTask = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.needsSync = false;
        // While the manager is idle, an expandable playlist is loaded from JSON with max age 0 if
        // track info must be restored, else 86400000 ms (one day). Otherwise the playlist is built
        // straight from the resource arrays and shown.
        if (!Audio48955_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48955_track_types, R.array.Audio48955_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist((this.showingTrackInfo || needStartTask) ? 0L : 86400000L);
            }
            else {
                this.playlist = new PlaylistBuilder(this).setId("Audio48955/playlist_396730_341420_48955").setTracks(this, R.array.Audio48955_track_files, R.array.Audio48955_track_titles, R.array.Audio48955_track_descriptions, R.array.Audio48955_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.updateListAdapter(lv);
            }
        }
        else {
            // While a manager job runs, only the refresh state is set up here.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48955_track_types, R.array.Audio48955_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // showProgress only sets refreshSpinning at this point, because the options menu does
            // not exist yet.
            if (Audio48955_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }
        this.setVolumeControlStream(3);
        final LinearLayout container = (LinearLayout)this.findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, container);
        ScreenHelper.setup(this);
        final Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }
    
    /**
     * Item ids are list positions, and group ids select the action handled in
     * onContextItemSelected. An invalid position or a missing playlist adds nothing. A null item
     * still gets a generic header and the sound and share entries. The ringtone entry also needs a
     * cellular radio.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int playlistPosition = this.listOffset + info.position;
        if (null != this.playlist && this.playlist.isValidIndex(playlistPosition)) {
            final AudioItem ai = this.playlist.getItem(playlistPosition);
            if (null != ai) {
                menu.setHeaderTitle(ai.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasCellularRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog ids: 0 is the about box; 2 is the track-info view, kept in trackInfoView for
     * onPrepareDialog to fill; 3 is the indeterminate progress shown while track info loads.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialog.createAboutDialog(this);
                break;
            }
            case 2: {
                final LayoutInflater li = LayoutInflater.from(this);
                this.trackInfoView = li.inflate(R.layout.audio_track_info, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, new DialogClickListener2(this)).setOnCancelListener(new DialogCancelListener3(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setMessage(this.getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new LoadCancelListener3(this));
                dialog = pDialog;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * Inflates the audio menu, then the default one. The share provider gets an intent built now,
     * so it reflects the track playing when the menu was created. The refresh item stays only when
     * needRefreshAction is set, and a pending refreshSpinning request then starts the spinner.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                this.showProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running metadata task and drops the service and background-image references;
     * unbinding happens in onStop, not here.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        final AudioService service = this.audioService;
        if (null != this.infoLoader) {
            this.infoLoader.cancel(true);
            this.infoLoader = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (null != this.backgroundImage) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int itemPosition, final long itemId) {
        // A tap plays that row; a negative playlist index is ignored.
        final int listPosition = this.listOffset + itemPosition;
        if (listPosition >= 0) {
            this.playTrack(listPosition);
        }
        super.onListItemClick(listView, view, itemPosition, itemId);
    }
    
    /**
     * Cases that leave handledHere false still pass through ActionBarHelper.handleMenuItem and
     * then the superclass. The shuffle entries apply their mode first, and the repeat entries
     * apply theirs only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handledHere = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (null != this.audioService) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(PlaylistMode.SHUFFLE, null);
                handledHere = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handledHere = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (null != this.playlist) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handledHere = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (null != this.playlist) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                handledHere = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (null != this.playlist) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handledHere = false;
                break;
            }
            case R.id.goto_current_track: {
                if (null != this.playlist) {
                    final AudioService service = this.audioService;
                }
                // This item shows the no_current_track toast in every case.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                handledHere = false;
                break;
            }
        }
        if (!handledHere && !ActionBarHelper.handleMenuItem(this, item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Runs on every pause, so updateListAdapter can restore this scroll position after a
        // restart or recreation.
        this.saveListPosition();
        this.retainingConfig = false;
    }
    
    /**
     * For id 2 while showingTrackInfo holds, each section is shown with its heading and divider
     * only if its text is non-empty; otherwise all three are hidden. For id 3, it starts the
     * metadata fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && null != this.trackInfoView) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (null != titleText) {
                    // An empty or missing title shows the track_has_no_title string instead.
                    if (null != this.trackInfoTitle && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (null != this.trackInfoArtist && this.trackInfoArtist.length() > 0) {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (null != artistText) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (null != artistText) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (null != this.trackInfoAlbum && this.trackInfoAlbum.length() > 0) {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (null != albumText) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (null != albumText) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (null != this.trackInfoYear && this.trackInfoYear.length() > 0) {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (null != yearText) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (null != yearText) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (null != this.trackInfoShoutcast && this.trackInfoShoutcast.length() > 0) {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastText) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (null != shoutcastText) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (null != this.trackInfoDescription && this.trackInfoDescription.length() > 0) {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionText) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll position is restored by a posted task, after the text has
                        // been laid out.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            scrollView.post(new ScrollToPositionTask(this, scrollView));
                        }
                    }
                }
                else {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (null != descriptionText) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Live items query their URI with MetadataFetchTask unless isNewHtml finds that URI
            // equal to lastHtml, in which case empty metadata is shown at once. Asset items read
            // the file from assets, and other items go to FileTask. Without an item,
            // TrackInfoErrorTask is posted.
            final AudioItem item = this.trackInfoItem;
            if (null != item) {
                if (item.getType().isLive()) {
                    if (this.isNewHtml(item.getUri())) {
                        this.trackInfoItem = item;
                        final TrackLoadListener listener = new TrackLoadListener(this, item);
                        final MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        this.infoLoader = fetchTask;
                        fetchTask.execute(new String[] { item.getUri() });
                    }
                    else {
                        this.showTrackInfo(item, TrackMetadata2.empty());
                    }
                }
                else {
                    this.trackInfoItem = item;
                    final TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
                    if (item.isAsset()) {
                        final MetadataRetrieverTask retrieverTask = new MetadataRetrieverTask(callback);
                        this.infoLoader = retrieverTask;
                        try {
                            String mediaFile = item.getUri();
                            final String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            // For example, folder "audio" and URI "a.mp3" open "audio/a.mp3"; a
                            // null or empty folder leaves the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                mediaFile = folder + "/" + mediaFile;
                            }
                            retrieverTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(mediaFile) });
                        }
                        catch (IOException e2) {
                            // A failed asset open clears the pending state, so the fetch counts as
                            // finished before TrackSetupTask is posted.
                            e2.printStackTrace();
                            this.infoLoader = null;
                            this.trackInfoItem = null;
                            if (null != this.handler) {
                                this.handler.post(new TrackSetupTask(this, item));
                            }
                        }
                    }
                    else {
                        final FileTask fileTask = new FileTask(callback);
                        this.infoLoader = fileTask;
                        fileTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (null != this.handler) {
                this.handler.post(new TrackInfoErrorTask(this));
            }
        }
    }
    
    /**
     * Each time the menu opens, checks the submenu entries that match the preferred modes; an
     * unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem ssmItem = menu.findItem(R.id.shuffle_mode);
        if (null != ssmItem) {
            final SubMenu ssm = ssmItem.getSubMenu();
            if (null != ssm) {
                ssmItem = ssm.findItem(this.getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (null != ssmItem) {
                    ssmItem.setChecked(true);
                }
            }
        }
        ssmItem = menu.findItem(R.id.repeat_mode);
        if (null != ssmItem) {
            final SubMenu rsm = ssmItem.getSubMenu();
            if (null != rsm) {
                int idToCheck = R.id.repeat_mode_off;
                final RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF: {
                        idToCheck = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        idToCheck = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        idToCheck = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        idToCheck = R.id.repeat_mode_off;
                        break;
                    }
                }
                ssmItem = rsm.findItem(idToCheck);
                if (null != ssmItem) {
                    ssmItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, the manager status is read again. EXPANDED triggers a fresh
        // expansion and SAVED a load with a one-day maximum age; other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityHooks.onRestart();
            final PlaylistStatus status = Audio48955_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it after the list has its adapter.
        this.listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags the configuration change; onPause resets the flag.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list state, pending info item, dialog texts, refresh state and status text under
     * the keys that onCreate reads back. TrackInfoScrollY is written only while the info dialog is
     * shown, so otherwise onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (null != this.trackInfoItem) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && null != this.trackInfoView) {
            final View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (null != view) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }
    
    /**
     * Binds AudioService with a START intent unless a bind is already requested or in place,
     * registers each of the three receivers that is not yet registered, then refreshes the
     * controls; onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.streamType);
        this.sourceType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio48955$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio48955$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48955.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio48955$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        this.updatePlaybackControls();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
     * infoTask, unbinds, and unregisters and nulls each receiver so that onStart's null checks
     * register them again. Cached views are cleared so the next start looks them up afresh.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio48955_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (null != this.infoTask) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgress();
        ActivityHooks.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }
}
