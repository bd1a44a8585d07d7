/*
 * Shows a fixed set of bundled tracks as a list with player controls, and drives playback through
 * a bound AudioService. onStart binds the service and registers three receivers, whose callbacks
 * reach back into the package-private methods and fields here. onStop unbinds, unregisters and,
 * for an expandable playlist, saves it. An expandable playlist is loaded or rebuilt by
 * Audio48956_PlaylistManager, which hands results back through its static current playlist plus a
 * broadcast; otherwise onCreate builds the playlist from resource arrays at once. Shuffle and
 * repeat choices live in a shared preferences file and outrank a playlist's own modes, and
 * isServicePlaying decides whether the player area mirrors the service.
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

/** Audio activity customized for application. */
public class Audio48956 extends SherlockListActivity implements View.OnClickListener {
    static boolean debugEnabled = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "button_grid" key.
     */
    private static HomeAsUpChecker buttonGridHelper = new HomeAsUpChecker();

    /**
     * Created and registered in onStart only while null, then unregistered and cleared in onStop,
     * so at most one is registered per start.
     */
    private Audio48956$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheRefreshTask5 loadTask;
    /**
     * Inflated in onCreateDialog for the track info dialog. onPrepareDialog fills its rows and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is saved only while that dialog is showing and
     * read back in onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Dialog texts, filled by setTrackInfo and carried across recreation through the saved
     * instance state. An empty or null value hides that row in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set from the context menu, consumed by
     * onPrepareDialog, and cleared by showTrackInfo, by a failed asset open and in onDestroy. It
     * is saved so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingInfoItem;
    /**
     * The running info fetch. onDestroy cancels it, and showTrackInfo and a failed asset open
     * clear it.
     */
    TrackInfoTask infoTask;
    /**
     * Last uri checked for live-stream metadata. isNewHtml compares against it and the saved
     * instance state keeps it; volatile makes a write on one thread visible to reads on others.
     */
    volatile String lastHtml;
    /**
     * True when the playlist is managed by Audio48956_PlaylistManager rather than built directly.
     * It turns on the refresh action, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request read by refreshList, which may start track 0 and then clears it. onCreate
     * resets it to false.
     */
    boolean startupSyncPending;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    /**
     * ListView state captured in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh action item; it is set only while needRefreshAction holds and the menu exists, and
     * is null otherwise.
     */
    private MenuItem refreshItem;
    /**
     * True when a progress indicator was requested before the refresh item existed, so
     * onCreateOptionsMenu shows it once the item is created.
     */
    private boolean progressRunning;
    /**
     * Whether the options menu keeps the refresh action; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is showing. Restored in onCreate, where it also decides the
     * max age passed to the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Added to every list position to get a playlist index, in onListItemClick and in both context
     * menu methods.
     */
    private int listOffset;
    /**
     * The activity's playlist. The playlist receiver replaces it after a load or expansion and
     * hands it to the service.
     */
    Playlist playlist;
    PlaylistExpandTask expandTask;
    /**
     * Package-private so the service receiver can update them. Both are looked up lazily, and
     * onStop clears seekBar so it is found again after a restart.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Text last passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved across recreation.
     */
    String statusText;
    /**
     * Bound player service, or null; every use checks for null, and onDestroy drops it.
     */
    AudioService audioService;
    private Audio48956$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private Audio48956$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Holds -1 until onCreate resolves the theme through ActionBarHelper.
     */
    private int themeStyle = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Made once and reused, so a new message replaces the text of the toast on screen instead of
     * queuing another.
     */
    private Toast toast = null;
    /**
     * onStart binds only when neither flag is set, and playTrack binds when serviceBound is false.
     * onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    // Context menu options.
    private boolean ringtoneEnabled = true;
    /**
     * Each of these flags gates both adding its context menu entry and acting on that entry when
     * it is chosen.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareContextEnabled = true;

    // Action bar options.
    private boolean shareActionEnabled = true;

    boolean dirty = false;
    /**
     * Created on the thread that builds the activity, normally the main thread, so tasks posted to
     * it run there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int rotation = -1;
    /**
     * The player connection is passed to bindService in onStart and playTrack, and to
     * unbindService in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    // Progress indicators.
    ProgressTimer progressTicker = new ProgressTimer(new BlinkIndicatorLegacyTask(this));
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing. The ticker
     * above is started while paused and stopped in the other player states.
     */
    Runnable progressRunnable = new ProgressUpdateLegacyTask(this);

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_LOAD_DIALOG_ID = 3;

    // Context menu groups.
    private static final int RINGTONE_ID = 1;
    /**
     * Group ids for context menu entries. The group picks the action in onContextItemSelected,
     * while the item id carries the list position.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final int ALARM_ID = 3;
    private static final int SHARE_ID = 4;
    private static final int TRACK_INFO_ID = 6;

    /**
     * Creates text for the TextView containing the current track.
     *
     * @param item  Current track info.
     *
     * @return Text for current track.
     */
    private String buildTrackLabel(AudioItem item) {
        // Example: title "Song", artist "A", an empty album and year "1999" give "Song (A, 1999)",
        // and a remote item then gets a space and its uri. An empty title falls back to the bare
        // uri, and a null item yields an empty label. In every case the result goes through the
        // listening_to format.
        String s = "";
        boolean hasArtist = false, hasAlbum = false, hasYear = false;

        if(item != null){
            // Create a label in the form title (artist, album, year).
            s = item.getTitle();
            if(s != null && s.length() > 0){
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                hasArtist = (artist != null && artist.length() > 0);
                hasAlbum = (album != null && album.length() > 0);
                hasYear = (year != null && year.length() > 0);

                // Parts are joined with ", " in the order artist, album, year, skipping empty
                // ones. The parentheses appear only when at least one part is present.
                if(hasArtist || hasAlbum || hasYear){
                    s += " (";
                    if(hasArtist){
                        s += artist;
                        if(hasAlbum){
                            s += ", " + album;
                        }

                        if(hasYear){
                            s += ", " + year;
                        }
                    } else if(hasAlbum){
                        s += album;
                        if(hasYear){
                            s += ", " + year;
                        }
                    } else if(hasYear){
                        s += year;
                    }
                    s += ")";
                }
                // Remote items carry their uri after the label.
                if(item.isRemote()){
                    if(s.length() > 0){
                        s += " ";
                    }
                    s += item.getUri();
                }
            } else {
                s = item.getUri();
                // A null uri becomes "" so the format string never shows "null".
                if(s == null || s.length() <= 0){
                    s = "";
                } else {
                    s = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, s);
    }

    /**
     * Sets the selected track as a ringtone, notification sound, or alarm sound.
     *
     * @param pos   Position of the track in the playlist.
     * @param type  {@link RingtoneManager#TYPE_RINGTONE},
     *              {@link RingtoneManager#TYPE_NOTIFICATION}, or
     *              {@link RingtoneManager#TYPE_ALARM}.
     */
    private void setAsRingtone(int pos, int type) {
        // Checks run in order: storage mounted, a playlist, a valid index, a non-live track, then
        // telephony for the ringtone type; each failure shows its own long toast. type must be one
        // of the three RingtoneManager types, since getRingtoneTypeName throws for any other.
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            // Get the item at the specified position.
            AudioItem item = null;
            if(playlist != null){
                if(playlist.isValidIndex(pos)){
                    item = playlist.getItem(pos);
                }
                // An out-of-range pos leaves item null and lands in the could-not-get-item branch.
                if(item != null){
                    if(item.getType().isLive()){
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 getRingtoneTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs a phone radio; notification and alarm
                        // sounds are set on any device.
                        if(this.isTelephonyAvailable() || type != RingtoneManager.TYPE_RINGTONE){
                            // SetRingtoneService does the work with the item, the playlist folder
                            // and the type. Its outcome comes back as a broadcast to the ringtone
                            // receiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER",
                                            playlist.getFolder());
                            intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     getRingtoneTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the background service that loads the saved playlist.
     *
     * @param maxAge    Maximum age in milliseconds for the saved playlist.
     */
    private void loadPlaylist(long maxAge) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the playlist
        // receiver falls back to expandPlaylist on the latter. onCreate passes one day, or 0 while
        // track info is active; onRestart always passes one day.
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.action.LOAD", null, this,
                                   Audio48956_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48956_playlist.json");
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list, restores the saved scroll position and performs a
     * pending startup sync; a null list does nothing. Called when onCreate builds a playlist, and
     * by the playlist receiver after a load or expansion.
     */
    void refreshList(ListView list) {
        if(list != null){
            PlaylistAdapter audioList;
            // The first call creates the adapter; later calls keep it and swap in the new
            // playlist, so the adapter must be a PlaylistAdapter.
            if(getListAdapter() == null){
                audioList = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48956);
                setListAdapter(audioList);
            } else {
                audioList = (PlaylistAdapter) getListAdapter();
                if(audioList != null){
                    audioList.setPlaylist(playlist);
                }
            }

            // Restore scroll position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null){
                // Written by savePlaybackState in onPause and before a refresh; with no saved
                // values the list goes to row 0 at offset 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // One-time startup sync. It starts track 0 when the service is stopped, or when it is
            // paused on a different playlist.
            if(startupSyncPending && playlist != null && audioService != null){
                // Taken before playTrack hands this playlist to the service. Example: a service
                // paused on another playlist gives matches false, so track 0 starts; a service
                // paused on this playlist keeps its position.
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped()
                   || (audioService.isPaused() && !matches)){
                    playTrack(0);
                }
                // Cleared whether or not a track was started, so the sync runs at most once per
                // request.
                startupSyncPending = false;
            }
        }
    }

    /**
     * Fills the track info fields from the specified item and its stream metadata.
     *
     * @param item       AudioItem for which to display information.
     * @param metadata   Stream metadata for the audio item.
     */
    void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
        // item must not be null. Metadata identical to TrackMetadata2.empty() counts as none, so
        // the Shoutcast row stays empty and the title is the item's alone.
        if(metadata != null && metadata != TrackMetadata2.empty()){
            String lineSeparator = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0){
                // A non-empty song title goes below the item title after a blank line.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when the stream status is non-zero and offline otherwise, then
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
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
        // Artist, album and year are blanked, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Shows track information for the specified AudioItem item.
     *
     * @param item       AudioItem for which to display information.
     * @param metadata   Metadata for the audio item.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata2 metadata) {
        // Cleared first so onSaveInstanceState no longer records a fetch in progress. The dialog
        // fill-in then runs later as a TrackLoadedTask on the handler's thread.
        infoTask = null;
        pendingInfoItem = null;
        if(handler != null){
            handler.post(new TrackLoadedTask(this, item, metadata));
        }
    }

    /**
     * Updates the shuffle indicator according to the current shuffle mode.
     *
     * @param mode  Current PlaylistMode value.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        // mode must not be null, since switching on a null enum throws. Any mode other than
        // SHUFFLE shows the off icon, and a missing indicator view makes this a no-op.
        ImageView icon = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if(icon != null){
            switch (mode) {
                case SHUFFLE:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the current shuffle mode for the playlist and popup message to identify the new mode.
     *
     * @param mode  Current PlaylistMode value.
     * @param msg   Text to show inside popup message.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        // Choosing SHUFFLE reshuffles the activity playlist every time, even when it was already
        // shuffled.
        if(playlist != null){
            playlist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE){
                // Re-shuffle the playlist.
                playlist.shuffle();
            }
        }

        Playlist p = (audioService != null ? audioService.getPlaylist() : null);
        if(p != null){
            p.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE){
                // The service playlist is reshuffled only when its order differs from the activity
                // playlist that was just shuffled; with no activity playlist it is always
                // reshuffled.
                if(playlist != null ? !p.hasSameOrder(playlist) : true){
                    p.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Committed synchronously to the shared file that getShuffleMode reads first, so the
        // choice outlives the activity and overrides the modes carried by loaded playlists.
        SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null){
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        // The options menu passes null, so changes made there show no toast.
        if(msg != null && msg.length() > 0){
            showToast(msg);
        }
    }

    /**
     * Updates the repeat indicator according to the current repeat mode.
     *
     * @param mode  Current {@link RepeatMode} value.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        // mode must not be null; any value other than ALL_TRACKS or ONE_TRACK shows the off icon.
        ImageView icon = (ImageView) this.findViewById(R.id.indicator_repeat);
        if(icon != null){
            switch (mode) {
                case ALL_TRACKS:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                case ONE_TRACK:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case OFF:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                default:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the current repeat mode for the playlist and popup message to identify the new mode.
     *
     * @param mode  Current RepeatMode value.
     * @param msg   Text to show inside popup message.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        // Unlike shuffle, the repeat mode is set on the service itself as well as on the activity
        // playlist.
        if(audioService != null){
            audioService.setRepeatMode(mode);
        }
        if(playlist != null){
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        // Stored under REPEAT_MODE in the same file that getRepeatMode reads first.
        SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null){
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if(msg != null && msg.length() > 0){
            showToast(msg);
        }
    }

    /**
     * Updates the visibility of the play and pause buttons.
     *
     * @param show  True to show the pause button, false to show the play button.
     */
    void updatePlayPauseButtons(boolean show) {
        // Exactly one of the two buttons is visible. Pause shows only when the caller asks for it
        // and the service holds this playlist; for example, show set to true while the service
        // plays another playlist still shows play.
        boolean servicePlaying = show && this.isServicePlaying();

        if(playButton == null){
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if(playButton != null){
            if(servicePlaying){
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton == null){
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if(pauseButton != null){
            if(servicePlaying){
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the cached file for the specified track exists.
     *
     * @param uri  Track URI.
     */
    boolean isTrackCached(String uri) {
        // False without a bound cache service or with a null or empty uri. Otherwise the file at
        // the cache service's path for the uri must exist.
        return cacheService != null && uri != null && uri.length() > 0
               && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Returns true if the specified HTML differs from the last one checked.
     */
    boolean isNewHtml(String html) {
        // A null value never counts as new, and lastHtml is not updated here.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Plays the track at the specified index.
     *
     * @param pos  Index of the track to play.
     */
    void playTrack(int pos) {
        if(playlist != null){
            // The index is set on the playlist before the service receives it, so the service
            // starts from pos.
            playlist.setCurrentIndex(pos);
        }
        // Relies on the adapter that refreshList created; the item is looked up by list position.
        AudioItem item = (AudioItem) getListAdapter().getItem(pos);
        if(item != null){
            if(audioService != null){
                // The service gets this playlist on every call, and auto-play is turned off before
                // the play intent carries the index.
                audioService.setPlaylist(playlist);
                audioService.commitPlaylist();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", pos);
                startService(intent);
                // Dropping the cached title view lets the next updateSeekBar set the title from
                // the service, since it only does so while trackTitleView is null.
                trackTitleView = null;

                // Without a bound service the play intent is also used to bind, and the seek bar
                // is refreshed later; when already bound it is refreshed now.
                if(!this.serviceBound){
                    this.serviceBinding = true;
                    bindService(intent, playerConnection,
                                Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Hands the specified playlist to the audio service, keeping the
     * service's current track and state where possible.
     *
     * @param newPlaylist  Playlist to give to the service.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, newPlaylist is handed over as it is. When the service's
        // playlist equals the activity playlist, only the player state is copied. When it is
        // neither equal nor the same playlist, the method returns and nothing changes. When it is
        // the same playlist in another copy, the current index and state carry over before the
        // hand-off.
        if(audioService != null && newPlaylist != null){
            Playlist current = audioService.getPlaylist();
            if(current != null){
                Playlist.prepareComparison();
                if(!current.equals(playlist)){
                    if(!current.isSamePlaylist(newPlaylist)){
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The index is looked up again when it is unset or no longer names the
                    // service's current item. The search tries the item first, then its uri;
                    // -1 means not found.
                    if(index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())){
                        AudioItem item = audioService.getCurrentItem();
                        if(item != null){
                            index = newPlaylist.indexOf(item);
                            if(index == -1){
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Example: the service's current item sits at index 5 of newPlaylist, so 5
                    // becomes its current index. When nothing is found the index stays -1 and
                    // newPlaylist keeps its own current index.
                    if(newPlaylist.isValidIndex(index)){
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's state is copied onto the playlist it is about to receive.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.commitPlaylist();
        }
    }

    /**
     * Shows a popup message with the specified text.
     *
     * @param text  Text to show inside popup message.
     */
    private void showToast(String text) {
        // Empty or null text shows nothing.
        if(text != null && text.length() > 0){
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
     * Returns the name of the specified ringtone type as a string resource.
     *
     * @param type  One of {@link RingtoneManager#TYPE_RINGTONE},
     *              {@link RingtoneManager#TYPE_NOTIFICATION}, or
     *              {@link RingtoneManager#TYPE_ALARM}.
     *
     * @return String resource describing the specified ringtone type.
     */
    private String getRingtoneTypeName(int type) {
        String name;

        // Any type other than the three RingtoneManager constants throws IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Sets the text in the time_total TextView to the specified value.
     *
     * @param time  Text to display as the total time.
     */
    private void setTimeTotal(String time) {
        // Found on first use; a layout without the view makes this a no-op.
        if(timeTotalView == null){
            timeTotalView = (TextView) this.findViewById(R.id.time_total);
        }
        if(timeTotalView != null){
            timeTotalView.setText(time);
        }
    }

    /**
     * Sets the text in the time_current TextView to the specified value.
     *
     * @param time  Text to display as the current time.
     */
    final void setTimeCurrent(String time) {
        // Found on first use and package-visible for the service receiver; a layout without the
        // view makes this a no-op.
        if(timeCurrentView == null){
            timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if(timeCurrentView != null){
            timeCurrentView.setText(time);
        }
    }

    /**
     * Starts the background service that expands the full playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(), Audio48956_PlaylistManager.class);

        // An empty shell with the playlist id, the stored modes and the owner is published as the
        // manager's current playlist. The service gets the four resource arrays, the JSON file
        // name and a save-after flag. Its PLAYLIST_EXPANDED answer is read by the playlist
        // receiver, which takes the manager's current playlist.
        Playlist p = new PlaylistBuilder(this)
                .setId("Audio48956/playlist_396730_341420_48956")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(this.getShuffleMode())
                .setRepeatMode(this.getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        // When no playlist could be built, a toast shows and the list is refreshed with the
        // existing playlist.
        if(p != null){
            Audio48956_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio48956_track_files);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio48956_track_titles);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio48956_track_descriptions);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio48956_track_types);
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
                            "Audio48956_playlist.json");
            intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The indicator stays until the playlist receiver hides it on PLAYLIST_EXPANDED or
            // ERROR_EXPANDING.
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Sets the text on the track title TextView.
     *
     * @param text  Text to display as the title of the current track.
     */
    final void setTrackTitle(String text) {
        // Updated even when the view is missing, so the receivers' no_track checks and the saved
        // state follow the last requested title.
        statusText = text;
        if(trackTitleView == null){
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if(trackTitleView != null){
            trackTitleView.setText(text);
        }
    }

    /**
     * Returns the current repeat mode value.
     *
     * @return Repeat mode stored in the com.briritor.devlancar.barokah354.AudioActivity
     * SharedPreferences; the default value is {@link RepeatMode#OFF}.
     */
    final RepeatMode getRepeatMode() {
        // The stored name is read with OFF as the default and parsed with the enum valueOf, which
        // throws for an unknown name. Because of that default, the playlist, service and OFF
        // fallbacks apply only when getSharedPreferences returns null.
        RepeatMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if(prefs != null){
            mode =
                    RepeatMode
                            .valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if(mode == null){
            if(playlist != null){
                mode = playlist.getRepeatMode();
            } else if(audioService != null){
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Returns the current shuffle mode.
     *
     * @return Shuffle mode stored in the com.briritor.devlancar.barokah354.AudioActivity
     * SharedPreferences; the default value is {@link PlaylistMode#SEQUENTIAL}.
     */
    final PlaylistMode getShuffleMode() {
        // Same scheme as getRepeatMode, with SEQUENTIAL as the default stored name.
        PlaylistMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", MODE_PRIVATE);
        if(prefs != null){
            mode =
                    PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                                                                PlaylistMode.SEQUENTIAL
                                                                        .name()));
        }

        if(mode == null){
            if(playlist != null){
                mode = playlist.getPlaylistMode();
            } else if(audioService != null){
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the current scroll position and state of the current playlist.
     */
    private void savePlaybackState() {
        // Example: if row 7 is the first visible and its top is 12 px above the list, index 7 and
        // top -12 are saved, and refreshList restores them with setSelectionFromTop. An empty list
        // saves offset 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);

        // Offset from top of screen where the specified child item appears.
        int top = (v == null ? 0 : v.getTop());

        // Save the scroll position and state of the audio list.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null){
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                // Player state and current index are written only when a playlist exists.
                if(playlist != null){
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * True when the service holds a playlist that isSamePlaylist matches with the activity's; a
     * paused or stopped service still counts. False without a service or playlist. The receivers
     * and the controls use it to decide whether the screen follows the service.
     */
    final boolean isServicePlaying() {
        boolean playing = audioService != null && playlist != null
                          && playlist.isSamePlaylist(audioService.getPlaylist());
        return playing;
    }

    /**
     * Returns true unless the device reports that it has no phone radio.
     *
     * @return True if telephony is available or cannot be determined.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as available, so only an explicit PHONE_TYPE_NONE
        // hides the ringtone option.
        return telephonyManager == null
               || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates an Intent that can be used to send the user's current track to another app.
     *
     * @return Intent to send the current track to another app.
     */
    private Intent createShareIntent() {
        // The text comes from the first source that gives one. First is the service's track title
        // in the listening_to format (unless empty or the no_track text), followed by the uri for
        // a remote item. Next is the label of the playlist's current item. Last is listening_to
        // with the action bar title.
        String shareText = "";

        if(audioService != null && audioService.hasTrack()){
            String trackText = audioService.getTrackTitle();
            if(trackText != null && trackText.length() > 0
               && !trackText.equals(getString(R.string.no_track))){
                shareText += getString(R.string.listening_to, trackText);
            }

            AudioItem item = audioService.getCurrentItem();
            if(item != null){
                if(item.isRemote()){
                    if(shareText.length() > 0){
                        shareText += " ";
                    }
                    shareText += item.getUri();
                }
            }
        } else {
            if(playlist != null && playlist.getCurrentIndex() != -1){
                AudioItem item = playlist.getCurrentItem();
                shareText = buildTrackLabel(item);
            }
        }

        if(shareText.length() == 0){
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * Shows the indeterminate spinner on the refresh item. When the menu has not created that item
     * yet, it records the request in progressRunning, and onCreateOptionsMenu calls back here
     * later.
     */
    private void showProgressIndicator() {
        if(refreshItem != null){
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRunning = false;
        } else {
            // Show the indicator once the refresh action exists.
            progressRunning = true;
        }
    }

    /**
     * Removes the spinner and clears any deferred request, so a later menu creation shows no
     * indicator.
     */
    final void hideProgressIndicator() {
        if(refreshItem != null){
            refreshItem.setActionView(null);
        }
        progressRunning = false;
    }

    /**
     * Updates the seek bar, times and track title from the audio service.
     */
    final void updateSeekBar() {
        // Looked up on every call, because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null){
            // The seek bar is enabled only when the service holds this playlist; otherwise it is
            // disabled and left as it is.
            if(audioService != null && isServicePlaying()){
                seekBar.setEnabled(true);
                if(audioService.hasTrack()){
                    // The maximum is the service's duration, so positions from the service and
                    // from POSITION_CHANGED map straight onto progress.
                    seekBar.setMax(audioService.getDuration());
                    if(trackTitleView == null){
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    int position = audioService.getPosition();
                    // A position of -1 resets the bar to 0 and the text to "0:00"; a duration of
                    // -1 likewise shows "0:00".
                    if(position != -1){
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    int duration = audioService.getDuration();
                    if(duration != -1){
                        setTimeTotal(TimeFormat.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }

                    if(audioService.isPlaying()){
                        // The progress refresh is scheduled only while audio plays.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                // The pause button shows only while the service is actually playing.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Starts the background service that saves the current playlist.
     */
    final void savePlaylist() {
        // The playlist reaches the manager through its static current-playlist slot, set before
        // the service is started, rather than in the intent.
        Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.action.SAVE", null, this,
                                   Audio48956_PlaylistManager.class);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48956_playlist.json");
        Audio48956_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Hooks run before the default handling, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicks on the player controls and the shuffle and repeat indicators.
     *
     * @param view  View clicked.
     */
    @Override
    public void onClick(View view) {
        // All player buttons and both indicator boxes route here by view id; onCreate sets this
        // activity as their listener.
        if(view != null){
            int id = view.getId();
            if(id == R.id.play){
                if(audioService != null){
                    // Play hands the activity playlist to the service and asks it to play the
                    // current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if(id == R.id.pause){
                if(audioService != null){
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if(id == R.id.stop){
                if(audioService != null){
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if(id == R.id.prev){
                // When the service holds this playlist, the service moves tracks. Otherwise only
                // the playlist's current index moves and the list redraws, without starting
                // playback.
                if(isServicePlaying()){
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else if(playlist != null){
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next){
                if(isServicePlaying()){
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if(playlist != null){
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle_box){
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
                if(getShuffleMode() == PlaylistMode.SEQUENTIAL){
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box){
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
                // toast.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Entries carry the list position as item id and the action as group id. An item id of -1 and
     * any unknown group go to the superclass. Every known group returns true, including when its
     * enable flag is off.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == -1){
            return super.onContextItemSelected(item);
        }

        // Example: with listOffset 0, the fifth row gives index 4.
        int index = listOffset + itemId;
        switch (item.getGroupId()) {
            case RINGTONE_ID:
                if(ringtoneEnabled){
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_ID:
                if(notificationEnabled){
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_ID:
                if(alarmEnabled){
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case SHARE_ID:
                if(shareContextEnabled){
                    Intent intent;
                    // Sharing uses the item's label, or listening_to with the action bar title
                    // when the label is empty.
                    if(playlist != null){
                        AudioItem track = playlist.getItem(index);
                        if(track != null){
                            String shareText = buildTrackLabel(track);
                            if(shareText.length() == 0){
                                shareText = getString(R.string.listening_to,
                                                      ActionBarHelper.getTitle(this, themeStyle));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                           Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if(intent != null){
                        startActivity(intent);
                    }
                }
                break;
            case TRACK_INFO_ID:
                if(playlist != null){
                    AudioItem track = playlist.getItem(index);
                    if(track != null){
                        track.getType().isLive();
                        // The fetch itself starts in onPrepareDialog when the loading dialog is
                        // shown.
                        pendingInfoItem = track;
                        showDialog(TRACK_INFO_LOAD_DIALOG_ID);
                    }
                }
                break;
            case 11:
                // Download the track and play it.
                if(playlist != null){
                    AudioItem track = playlist.getItem(index);
                    // Only cacheable, non-live tracks are downloaded. The bound cache service is
                    // called directly; without it, the same download is requested by intent with
                    // AUTOPLAY true.
                    if(track != null && track.isCacheable() && !track.getType().isLive()){
                        if(cacheService != null){
                            cacheService.download(track.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                                       null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                // Download the track without playing it.
                if(playlist != null){
                    AudioItem track = playlist.getItem(index);
                    // As for group 11, but the download does not play: AUTOPLAY is false.
                    if(track != null && track.isCacheable() && !track.getType().isLive()){
                        if(cacheService != null){
                            cacheService.download(track.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                                                       null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one nothing happens.
                if(playlist != null && cacheService != null){
                    AudioItem track = playlist.getItem(index);
                    if(track != null){
                        cacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both play the track at the index.
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16:
                // Pause the track if it is the current one.
                if(audioService != null && playlist != null
                   && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                    // Applies only when the index is the current track of the playlist the service
                    // holds. The playlist is committed and auto-play turned off before the pause
                    // intent.
                    audioService.commitPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                // Stop the track if it is the current one.
                if(audioService != null && playlist != null
                   && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                    // Same guard and steps as group 16, ending with the stop intent.
                    audioService.commitPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // Rewind the track to the beginning.
                if(audioService != null && playlist != null){
                    boolean reset;
                    // For the service's current track, playback seeks to 0 and the cached progress
                    // is reset. For any other track only the cached progress is reset, which needs
                    // a cache service. The list redraws whenever something was reset.
                    if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                        audioService.commitPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if(cacheService != null){
                            cacheService.setProgress(playlist.getTrackUri(index), 0);
                        }
                        reset = true;
                    } else if(cacheService != null){
                        cacheService.setProgress(playlist.getTrackUri(index), 0);
                        reset = true;
                    } else {
                        reset = false;
                    }
                    if(reset){
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete the cached copy of the track.
                if(playlist != null){
                    AudioItem track = playlist.getItem(index);
                    if(track != null){
                        // The cached copy is deleted through the bound cache service, or by a
                        // DELETE intent when it is not bound.
                        if(cacheService != null){
                            cacheService.deleteCachedFile(track.getUri());
                        } else {
                            Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE",
                                                       null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Steps run in order: layout and player controls, action bar and list, saved state, then
        // the playlist. The playlist step relies on showingTrackInfo and playlistExpandable as
        // restored just before it.
        setContentView(R.layout.audio_list);

        // Set the layout of the ViewStub with the music controls interface.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null){
            // The stub becomes the music controls. With NO_ID as inflated id, the inflated view
            // keeps its own id, which the lookups below rely on.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            // If inflation gives no view, the stub is hidden.
            if(v == null){
                stub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
                if(trackTitle != null){
                    try {
                        // A colour the parser rejects throws IllegalArgumentException; it is
                        // caught so the title keeps its layout colour.
                        int argbColor = ColorParser.parseColor("#f70515");
                        trackTitle.setTextColor(argbColor);
                    } catch (IllegalArgumentException arg) {
                    }
                }
            }
        }

        // Play button.
        if(playButton == null){
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if(playButton != null){
            playButton.setOnClickListener(this);
        }

        // Pause button.
        if(pauseButton == null){
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if(pauseButton != null){
            pauseButton.setOnClickListener(this);
        }

        // Previous button.
        final ImageButton previousButton = (ImageButton) this.findViewById(R.id.prev);
        if(previousButton != null){
            previousButton.setOnClickListener(this);
        }

        // Next button.
        final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if(nextButton != null){
            nextButton.setOnClickListener(this);
        }

        final View shuffleButton = this.findViewById(R.id.indicator_shuffle_box);
        if(shuffleButton != null){
            shuffleButton.setOnClickListener(this);
        }

        final View repeatButton = this.findViewById(R.id.indicator_repeat_box);
        if(repeatButton != null){
            repeatButton.setOnClickListener(this);
        }

        // The theme is resolved only while themeStyle is still -1.
        if(themeStyle == -1){
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null){
            ActionBarHelper.setDisplayOptions(actionBar, false,
                                           buttonGridHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        final ListView list = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if(backgroundImage != null){
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio48956_background_image);
        }

        final View background = this.findViewById(R.id.background_frosting);
        if(background != null){
            background.setBackgroundColor(2134061875);
        }

        boolean trackInfoActive;
        if(savedInstanceState != null){
            // Restores what onSaveInstanceState wrote. trackInfoActive is true while an info fetch
            // was pending or the dialog was showing, and it chooses the load's max age below.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String lastHtmlMessage = "got mLastBad7Html: " + lastHtml;
            pendingInfoItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoActive = pendingInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null){
                // The title view shows the saved text at once, before any service broadcast
                // arrives.
                setTrackTitle(statusText);
            }

            progressRunning =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }

        // Load the stored playlist, or build it from the resources.
        startupSyncPending = false;
        // When the manager is already loading or expanding, no new request is made; its broadcast
        // completes the playlist.
        if(!Audio48956_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio48956_track_types,
                                                  R.array.Audio48956_track_files);
            // An expandable playlist is loaded in the background and gets the refresh action;
            // while track info is active the max age passed is 0.
            if(playlistExpandable){
                needRefreshAction = true;
                // A saved playlist older than one day is expanded again.
                loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays with
                // the stored modes, and shown right away.
                playlist =
                        new PlaylistBuilder(this)
                                .setId("Audio48956/playlist_396730_341420_48956")
                                .setTracks(this, R.array.Audio48956_track_files,
                                                        R.array.Audio48956_track_titles,
                                                        R.array.Audio48956_track_descriptions,
                                                        R.array.Audio48956_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlaylistMode(this.getShuffleMode())
                                .setRepeatMode(this.getRepeatMode())
                                .setOwner(this.getClass().getName())
                                .build();
                refreshList(list);
            }
        } else {
            // After recreation these flags came from the saved state, so only a fresh start
            // recomputes them.
            if(savedInstanceState == null){
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Audio48956_track_types,
                                                      R.array.Audio48956_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The spinner shows again while an earlier expansion is still running.
            if(Audio48956_PlaylistManager.isExpanding(this)){
                showProgressIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.setup(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if(display != null){
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The list position is each entry's item id, and onContextItemSelected adds listOffset to
        // it again. An invalid index adds no header and no entries.
        int index = info.position + listOffset;

        if(playlist != null && playlist.isValidIndex(index)){
            AudioItem item = playlist.getItem(index);
            if(item != null){
                // Track info is offered only when the item exists; otherwise the header falls back
                // to a generic title.
                menu.setHeaderTitle(item.getTitle());
                menu.add(TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
            if(ringtoneEnabled && this.isTelephonyAvailable()){
                menu.add(RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(notificationEnabled){
                menu.add(NOTIFICATION_ID, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }

            if(alarmEnabled){
                menu.add(ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(shareContextEnabled){
                menu.add(SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs used by the activity.
     *
     * @param id  Integer specifying which dialog to create.
     *
     * @return Dialog requested.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs shown with showDialog are created here once per id and reused; onPrepareDialog
        // sets their contents each time they are shown.
        LayoutInflater inflater;

        Dialog dialog = null;

        switch (id) {
            case ABOUT_DIALOG_ID:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its rows.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                DialogInterface.OnClickListener positiveListener =
                        new LegacyDialogClickListener(this);

                DialogInterface.OnCancelListener cancelListener =
                        new LegacyDialogCancelListener(this);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, positiveListener)
                        .setOnCancelListener(cancelListener)
                        .create();
                break;
            case TRACK_INFO_LOAD_DIALOG_ID:
                // An indeterminate progress dialog; LegacyLoadCancelListener handles cancelling
                // it.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new LegacyLoadCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        ShareActionProvider actionProvider;

        if(shareActionEnabled){
            MenuItem item = menu.findItem(R.id.share);
            if(item != null){
                actionProvider =
                        (ShareActionProvider) item.getActionProvider();
                if(actionProvider != null){
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here, so the provider keeps the text from the
                    // moment the menu was created.
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction holds, and a spinner requested
        // earlier is shown now that the item exists.
        if(needRefreshAction){
            refreshItem = menu.findItem(R.id.refresh);
            if(progressRunning){
                showProgressIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService s = audioService;

        // The info fetch is cancelled, the service reference dropped, and the background image's
        // drawables released.
        if(infoTask != null){
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;

        if(backgroundImage != null){
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int pos, long id) {
        int index = listOffset + pos;
        // A tap plays the row's track; negative indices are ignored.
        if(index >= 0){
            playTrack(index);
        }

        super.onListItemClick(l, view, pos, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if(audioService != null){
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the rebuild, so refreshList can restore it
                // afterwards.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                // Unlike the share provider, this builds the intent from the state at tap time.
                Intent intent = createShareIntent();
                this.startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if(playlist != null){
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null){
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null){
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if(playlist != null){
                    AudioService s = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                               Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        // Unhandled items go to ActionBarHelper, then to the superclass.
        if(!handled){
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if(!handled){
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();

        // Save the scroll position and state of the current playlist.
        savePlaybackState();
        // Cleared after every pause; onRetainNonConfigurationInstance sets it again during a
        // configuration change.
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Runs on every show of a managed dialog, so the track info is refreshed, and a fetch
        // starts each time the loading dialog appears.
        if(id == TRACK_INFO_DIALOG_ID){
            // Dynamically set track info.
            if(showingTrackInfo && trackInfoView != null){
                TextView textView;
                View view, view2;

                // Title never has a label.
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if(textView != null){
                    // An empty title shows the no-title text instead.
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0){
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                    textView = null;
                }

                // Artist.
                view = trackInfoView.findViewById(R.id.artist_heading);
                view2 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, divider line and text together when
                // non-empty, and hides all three otherwise. The same pattern repeats for album,
                // year, Shoutcast and description.
                if(trackInfoArtist != null && trackInfoArtist.length() > 0){
                    if(view != null){
                        view.setVisibility(View.VISIBLE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.VISIBLE);
                    }

                    if(textView != null){
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null){
                        view.setVisibility(View.GONE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.GONE);
                    }

                    if(textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }

                // Album.
                view = trackInfoView.findViewById(R.id.album_heading);
                view2 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0){
                    if(view != null){
                        view.setVisibility(View.VISIBLE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.VISIBLE);
                    }

                    if(textView != null){
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null){
                        view.setVisibility(View.GONE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.GONE);
                    }

                    if(textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }

                // Year.
                view = trackInfoView.findViewById(R.id.year_heading);
                view2 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0){
                    if(view != null){
                        view.setVisibility(View.VISIBLE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.VISIBLE);
                    }

                    if(textView != null){
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null){
                        view.setVisibility(View.GONE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.GONE);
                    }

                    if(textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast.
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0){
                    if(view != null){
                        view.setVisibility(View.VISIBLE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.VISIBLE);
                    }

                    if(textView != null){
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null){
                        view.setVisibility(View.GONE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.GONE);
                    }

                    if(textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }

                // Description.
                view = trackInfoView.findViewById(R.id.description_heading);
                view2 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0){
                    if(view != null){
                        view.setVisibility(View.VISIBLE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.VISIBLE);
                    }

                    if(textView != null){
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null){
                            // Posted so the scroll restore runs after the dialog has laid out.
                            scrollView.post(new LegacyScrollToPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if(view != null){
                        view.setVisibility(View.GONE);
                    }

                    if(view2 != null){
                        view2.setVisibility(View.GONE);
                    }

                    if(textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else
        if(id == TRACK_INFO_LOAD_DIALOG_ID){
            // Starts one of three fetches for the pending item; each reports back through a
            // listener or callback built around this activity.
            final AudioItem pendingItem = pendingInfoItem;
            if(pendingItem != null){
                if(pendingItem.getType().isLive()){
                    // Stream metadata is fetched only when the uri differs from the last one
                    // checked; otherwise the dialog shows with empty metadata.
                    if(isNewHtml(pendingItem.getUri())){
                        this.pendingInfoItem = pendingItem;
                        TrackLoadListenerLegacy l =
                                new TrackLoadListenerLegacy(this, pendingItem);
                        MetadataFetchTask t = new MetadataFetchTask(l);
                        infoTask = t;
                        t.execute(new String[]{pendingItem.getUri()});
                    } else {
                        showTrackInfo(pendingItem, TrackMetadata2.empty());
                    }
                } else {
                    this.pendingInfoItem = pendingItem;

                    TrackInfoCallbackLegacy c =
                            new TrackInfoCallbackLegacy(this, pendingItem);

                    // Get the track info if it is an asset.
                    if(pendingItem.isAsset()){
                        MetadataRetrieverTask t = new MetadataRetrieverTask(c);
                        infoTask = t;
                        try {
                            String trackUrl =
                                    pendingItem.getUri();
                            // Asset paths get the playlist folder as a prefix when one is set;
                            // example: folder "audio" and uri "a.mp3" open "audio/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if(folder != null && !"".equals(folder)){
                                trackUrl = folder + "/" + trackUrl;
                            }
                            AssetFileDescriptor afd = this.getAssets().openFd(trackUrl);
                            t.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If opening fails, the fetch state is cleared and a
                            // TrackSetupLegacyTask is posted for the item instead.
                            infoTask = null;
                            pendingInfoItem = null;
                            if(handler != null){
                                handler.post(
                                        new TrackSetupLegacyTask(this, pendingItem));
                            }
                        }
                    } else {
                        // Non-asset items go to a FileTask with the uri.
                        FileTask t = new FileTask(c);
                        infoTask = t;
                        t.execute(new String[]{pendingItem.getUri()});
                    }
                }
            } else {
                // With no pending item, an error task is posted instead.
                if(handler != null){
                    handler.post(new TrackInfoErrorLegacyTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu submenu;

        // The submenu checks follow the stored modes each time the menu is shown, not the
        // playlist's own modes.
        item = menu.findItem(R.id.shuffle_mode);
        if(item != null){
            submenu = item.getSubMenu();
            if(submenu != null){
                MenuItem checked = submenu.findItem(this.getShuffleMode() == PlaylistMode.SEQUENTIAL ?
                                                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if(checked != null){
                    checked.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if(item != null){
            submenu = item.getSubMenu();
            if(submenu != null){
                int id;
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                item = submenu.findItem(id);
                if(item != null){
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only for expandable playlists. An EXPANDED status leads to another expansion, SAVED to a
        // load with a one-day max age, and any other status to nothing.
        if(playlistExpandable){
            ActivityHooks.onRestart();

            PlaylistStatus status = Audio48956_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED){
                expandPlaylist();
            } else
            if(status == PlaylistStatus.SAVED){
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // The list state is kept until onResume applies it.
        listState =
                inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null){
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the mark.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here mirror those read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only while a fetch is pending, so a missing key reads back as null.
        if(pendingInfoItem != null){
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while it shows; otherwise the key is not
        // written and onCreate reads 0.
        if(showingTrackInfo && trackInfoView != null){
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null){
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

        // Load current player type.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind the audio service.
        if(!serviceBound && !serviceBinding){
            // Marked as binding before bindService, so a second onStart before onStop does not
            // bind again.
            serviceBinding = true;
            Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this,
                                       AudioService.class);
            intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while null. onStop unregisters and clears all three, so
        // every start is matched by one unregister.
        if(audioServiceReceiver == null){
            IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
            filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio48956$AudioServiceReceiver(this);
            if(audioServiceReceiver != null){
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(ringtoneReceiver == null){
            IntentFilter filter =
                    new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio48956$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null){
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if(playlistReceiver == null){
            IntentFilter filter =
                    new IntentFilter("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio48956$PlaylistManagerReceiver(this);
            if(playlistReceiver != null){
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Update the track title and time.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if(playlistExpandable){
            if(!Audio48956_PlaylistManager.isSavingOrExpanding(this)){
                savePlaylist();
            }
        }

        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding also covers a bind still in progress, since bindService already registered the
        // connection. Both flags are cleared so the next onStart binds again.
        if(serviceBound || serviceBinding){
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Receivers are removed here, so broadcasts sent while stopped are not handled.
        if(audioServiceReceiver != null){
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null){
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistReceiver != null){
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are looked up again on the next start.
        trackTitleView = null;
        seekBar = null;

        // Also clears any deferred spinner request.
        hideProgressIndicator();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService s = audioService;
    }
}
