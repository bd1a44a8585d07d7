/*
 * Drives a track list screen and its playback controls. List taps, control buttons and context and
 * options menus become start-service intents for AudioService, AudioCacheService,
 * SetRingtoneService or Audio48580_PlaylistManager, and their broadcasts come back through the
 * three receivers registered in onStart, which call package-private methods such as setTrackTitle,
 * updateSeekBar and refreshList. The fields playlist and audioService are the shared state, and
 * isPlayingPlaylist compares them to decide whether a control commands the player or only moves
 * the local selection. onStart binds and registers, onStop undoes both, and onPause and
 * onSaveInstanceState persist scroll, player state and track info text for onCreate to restore.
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
 * Playlist screen for one fixed set of tracks. It binds to AudioService for playback and receives
 * broadcasts from the audio service, the ringtone service and the playlist manager. If
 * Playlist.isExpandable reports the list as expandable, the playlist comes back
 * asynchronously from Audio48580_PlaylistManager. Otherwise it is built directly from the resource
 * arrays.
 */
public class Audio48580
extends SherlockListActivity
implements View.OnClickListener
{
  static boolean isFirstRun = true;
  /**
   * Static, so one checker serves every instance; onCreate asks it whether the action bar home
   * button acts as up.
   */
  private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
  private Audio48580$AudioServiceReceiver audioServiceReceiver;
  private Audio48580$PlaylistManagerReceiver playlistReceiver;
  /**
   * Inflated when dialog 2 is created and read again by onPrepareDialog and onSaveInstanceState,
   * so it stays null until the track info dialog has been built once.
   */
  private View trackInfoView;
  /**
   * The trackInfo strings are filled by applyTrackMetadata, written to and read from the instance
   * state bundle, and shown by onPrepareDialog, which hides any section whose string is null or
   * empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll of the track info dialog, captured in onSaveInstanceState only while the
   * dialog is showing.
   */
  int trackInfoScrollY;
  /**
   * Cancelled and cleared in onStop.
   */
  private Audio48879CacheRefreshTask infoTask;
  /**
   * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
   * compare it with the no_track string to decide whether to blank the title.
   */
  String statusText;
  Playlist playlist;
  /**
   * Set to null in onDestroy; the methods here test it for null before sending any player command.
   */
  AudioService audioService;
  boolean serviceReady;
  /**
   * Restored in onCreate; when true, the playlist load there uses a max age of zero.
   */
  boolean showingTrackInfo;
  boolean serviceConnected;
  private boolean playlistExpandable;
  /**
   * One-shot request checked by refreshList, which may start track 0 and then clears it; onCreate
   * resets it to false.
   */
  boolean playbackSyncPending;
  /**
   * Set while the activity hands over a non-configuration instance and cleared again in onPause.
   */
  private boolean retainingInstance;
  /**
   * Compared against a live item's URI by isNewMetadata and saved under the key LastBad7Html, so a
   * fetch is skipped when the value matches.
   */
  volatile String lastMetadataHtml;
  TextView currentTimeView;
  SeekBar seekBar;
  /**
   * Wraps the blink task; the receivers start it when playback pauses and stop it on the other
   * states.
   */
  ProgressTimer seekController;
  /**
   * Posted on the seek bar with a one second delay by updateSeekBar while the service reports
   * playing.
   */
  Runnable positionUpdater;
  /**
   * Item whose track info is being fetched; it must be set before showDialog(3) because
   * onPrepareDialog reads it to pick the fetch task, and it survives recreation under
   * GettingTrackInfo.
   */
  AudioItem pendingItem;
  /**
   * Running metadata, retriever or file task; cancelled in onDestroy and cleared by showTrackInfo
   * when a result arrives.
   */
  TrackInfoTask trackInfoLoader;
  PlaylistExpandTask pendingOperation;
  /**
   * True means a refresh spinner is owed but the refresh menu item did not exist yet;
   * onCreateOptionsMenu shows it once the item is found, and the flag survives recreation as
   * StartProgressWhenActionReady.
   */
  private boolean refreshInProgress;
  /**
   * -1 means the theme is not resolved yet; onCreate resolves it once per instance.
   */
  int themeId = -1;
  /**
   * These flags gate which context menu entries are added and acted on, and whether the share
   * action stays in the options menu.
   */
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareActionEnabled = true;
  /**
   * Saved list scroll state, held from onRestoreInstanceState until onResume applies it and clears
   * it.
   */
  private Parcelable listState;
  private MenuItem refreshMenuItem;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView totalTimeView;
  private TextView trackTitleView;
  /**
   * When false, onCreateOptionsMenu removes the refresh item; it is set only for expandable
   * playlists.
   */
  private boolean needRefreshAction;
  /**
   * Added to list positions to turn them into playlist indices in the click and context menu
   * handlers.
   */
  private int listOffset;
  private ServiceConnection playbackConnection;
  /**
   * Prevents a second bindService call while a bind is pending, and tells onStop that
   * unbindService is needed even before the connection reports back.
   */
  private boolean serviceBindRequested;
  /**
   * One Toast reused for every mode message, created on first use.
   */
  private Toast toast = null;
  private ServiceConnection cacheConnection;
  AudioCacheService audioCacheService;
  private Audio48580$SetRingtoneReceiver ringtoneReceiver;
  private PlayerType playerType = PlayerType.STREAM;
  private ImageView backgroundImage;
  boolean stopRequested = false;
  
  /**
   * The no-argument Handler attaches to the looper of the thread that builds the activity, so the
   * track info tasks posted to it run on that thread.
   */
  private final Handler handler = new Handler();
  /**
   * -1 until onCreate reads the display rotation.
   */
  private int displayRotation = -1;
  
  /**
   * Connections and timers are created once per instance, so bindService and unbindService receive
   * the same ServiceConnection object.
   */
  public Audio48580()
  {
    this.playbackConnection = new Audio48580PlaybackServiceConnection(this);
    this.cacheConnection = new Audio48580CacheServiceConnection(this);
    this.seekController = new ProgressTimer(new Audio48580BlinkTask(this));
    this.positionUpdater = new Audio48580ProgressUpdater(this);
  }
  
  /**
   * Builds the share text for a playlist item. Title with artist A and year Y but no album gives
   * "T (A, Y)", a remote item then gets a space and its URI, and an untitled item uses its URI
   * alone; a null item gives an empty text. The result is always passed through the listening_to
   * format string.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String nowPlayingText = "";
    if (item != null)
    {
      String title = item.getTitle();
      if ((title != null) && (title.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        nowPlayingText = title;
        // Parentheses are added only when at least one of artist, album or year is present, and
        // the present ones are joined with ", " in that order.
        if (hasArtist || hasAlbum || hasYear)
        {
          nowPlayingText = nowPlayingText + " (";
          if (hasArtist)
          {
            nowPlayingText = nowPlayingText + artist;
            if (hasAlbum) {
              nowPlayingText = nowPlayingText + ", " + album;
            }
            if (hasYear) {
              nowPlayingText = nowPlayingText + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            nowPlayingText = nowPlayingText + album;
            if (hasYear) {
              nowPlayingText = nowPlayingText + ", " + year;
            }
          }
          else if (hasYear)
          {
            nowPlayingText = nowPlayingText + year;
          }
          nowPlayingText += ")";
        }
        if (item.isRemote())
        {
          if (nowPlayingText.length() > 0) {
            nowPlayingText = nowPlayingText + " ";
          }
          nowPlayingText += item.getUri();
        }
      }
      else
      {
        // Without a title, the URI is used as it stands and no remote suffix is added.
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0)) {
          nowPlayingText = item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, new Object[] { nowPlayingText });
  }
  
  /**
   * Starts an asynchronous rebuild of this screen's playlist from resources. An empty playlist
   * shell with this screen's id, modes and owner is handed to the manager through its static
   * setter, and the intent carries the resource array ids and the file name; the result comes back
   * as PLAYLIST_EXPANDED to the playlist receiver.
   */
  final void expandPlaylist()
  {
    Intent mgrIntent = new Intent("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio48580_PlaylistManager.class);
    Playlist saved = new PlaylistBuilder(this).setId("Audio48580/playlist_396730_341420_48580").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (saved != null)
    {
      // The shell must be stored before startService so the manager finds it when it handles
      // EXPAND.
      Audio48580_PlaylistManager.setPlaylist(saved);
      mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48580_track_files);
      mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48580_track_titles);
      mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio48580_track_descriptions);
      mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48580_track_types);
      mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48580_playlist.json");
      // Asks the manager to save the expanded list to the JSON file so a later LOAD can read it.
      mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(mgrIntent);
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }
  
  /**
   * Share text comes from the service's current title when a track is loaded, from the local
   * playlist's current item otherwise, and from the action bar title when both give nothing.
   */
  private Intent createShareIntent()
  {
    String nowPlayingText = "";
    if ((this.audioService != null) && (this.audioService.hasTrack()))
    {
      String nowPlaying = this.audioService.getTrackTitle();
      // The no_track placeholder is not shared as a title.
      if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
        nowPlayingText = getString(R.string.listening_to, new Object[] { nowPlaying });
      }
      AudioItem audioItem = this.audioService.getCurrentItem();
      // Remote items get their URI appended after a space, so the shared text names the stream.
      if ((audioItem != null) && (audioItem.isRemote())) {
        if (nowPlayingText.length() > 0) {
          nowPlayingText = nowPlayingText + " ";
        }
        nowPlayingText += audioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      nowPlayingText = buildNowPlayingText(this.playlist.getCurrentItem());
    }
    if (nowPlayingText.length() == 0) {
      nowPlayingText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeId) });
    }
    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
    return shareIntent;
  }

  /**
   * Caches the view on first lookup; if the layout has no such view the text is dropped silently.
   */
  private void setTotalTime(String timeText)
  {
    if (this.totalTimeView == null) {
      this.totalTimeView = ((TextView)findViewById(R.id.time_total));
    }
    if (this.totalTimeView != null) {
      this.totalTimeView.setText(timeText);
    }
  }
  
  /**
   * The receivers also toggle currentTimeView visibility, so caching it here is what lets them
   * reach it.
   */
  final void setCurrentTime(String timeText)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(timeText);
    }
  }
  
  /**
   * Clears the spinner on the menu item if there is one and drops any owed spinner, so a later
   * menu creation does not show it again.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null) {
      this.refreshMenuItem.setActionView(null);
    }
    this.refreshInProgress = false;
  }
  
  /**
   * False for null, so a missing URI never starts a metadata fetch.
   */
  private boolean isNewMetadata(String html)
  {
    return (html != null) && (!html.equals(this.lastMetadataHtml));
  }
  
  /**
   * Asks the manager to read the saved JSON playlist if it is no older than maxAgeMillis; onCreate
   * and onRestart pass 86400000 ms, one day, and onCreate passes 0 while track info is being
   * restored.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent mgrIntent = new Intent("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.action.LOAD", null, this, Audio48580_PlaylistManager.class);
    mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48580_playlist.json");
    mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(mgrIntent);
  }
  
  /**
   * Selects the track locally, hands the whole playlist to the service, and starts it with the
   * index in TRACK_INDEX. If the service is not connected yet, the same intent is used to bind;
   * otherwise the seek bar is brought up to date right away.
   */
  void playTrack(int trackIndex)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(trackIndex);
    }
    // The raw index is used on the adapter, so callers must pass a value that is valid for the
    // list.
    AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
    if ((audioItem != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.commitPlaylist();
      // Playback is driven by the start intent below rather than by auto-play.
      this.audioService.setAutoPlay(false);
      Intent streamIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      streamIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", trackIndex);
      startService(streamIntent);
      // Dropping the cached title view makes the next setTrackTitle or updateSeekBar look it up
      // again.
      this.trackTitleView = null;
      if (!this.serviceConnected)
      {
        this.serviceBindRequested = true;
        bindService(streamIntent, this.playbackConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }
  
  /**
   * Creates the PlaylistAdapter on the first call and later only swaps its playlist, then restores
   * the scroll position that savePlaybackState stored. A null list does nothing.
   */
  void refreshList(ListView list)
  {
    if (list != null)
    {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio48580));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }
      // Mode 0 is Context.MODE_PRIVATE, and getPreferences keys the file to this activity, the
      // same file savePlaybackState writes.
      SharedPreferences prefs = getPreferences(0);
      if (prefs != null)
      {
        int position = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(position, top);
      }
      // This is a one-shot sync that is cleared after a single check. It starts track 0 when the
      // player is stopped, or when it is paused on a different playlist.
      if ((this.playbackSyncPending) && (this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
        this.playbackSyncPending = false;
      }
    }
  }

  // Fills the track info dialog fields from the item and, for streams, its server metadata
  void applyTrackMetadata(AudioItem item, TrackMetadata2 metadata)
  {
    // Identity comparison with TrackMetadata2.empty(), so only that shared empty instance takes
    // the else branch.
    if ((metadata != null) && (metadata != TrackMetadata2.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        // The stream's song title goes below the item title after a blank line, for example
        // "Station", two line separators, then "Song".
        this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      } else {
        this.trackInfoTitle = item.getTitle();
      }
      // The status line reads online for any non-zero stream status, followed by lines for current
      // and unique listeners, peak and max listeners, and bitrate.
      this.trackInfoShoutcast = new StringBuilder()
        .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
        .append(lineSeparator)
        .append(getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }))
        .append(lineSeparator)
        .append(getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }))
        .append(lineSeparator)
        .append(getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }))
        .append(lineSeparator)
        .append(getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }))
        .toString();
    }
    else
    {
      this.trackInfoTitle = item.getTitle();
      this.trackInfoShoutcast = "";
    }
    // Artist, album and year are always cleared, so onPrepareDialog hides those three sections for
    // every item.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.getDescription();
  }

  // True when the audio cache holds a downloaded file for the given uri
  boolean isCached(String uri)
  {
    // False whenever the cache service is not bound or the URI is empty; otherwise it asks the
    // service for the file path and checks that the file exists.
    return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(this.audioCacheService.getCachedFilePath(uri)).exists());
  }
  
  /**
   * Sends a track to SetRingtoneService as a ringtone, notification or alarm sound. Each failed
   * precondition gives a toast instead: external storage not mounted, no playlist, an invalid
   * index, a live stream, or a ringtone request on a device without telephony. The type is one of
   * the RingtoneManager constants, and getRingtoneTypeLabel throws for any other value.
   */
  private void setAsSound(int trackIndex, int type)
  {
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem item;
        if (this.playlist.isValidIndex(trackIndex)) {
          item = this.playlist.getItem(trackIndex);
        } else {
          item = null;
        }
        if (item != null) {
          if (item.getType().isLive())
          {
            String typeName = getRingtoneTypeLabel(type);
            // 1 is the value of Toast.LENGTH_LONG.
            int duration = 1;
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { typeName }), duration).show();
          }
          else if ((!hasTelephony()) && (type == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
            serviceIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
            // The folder goes along so the service can resolve the item's URI inside the
            // playlist's asset folder.
            serviceIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            serviceIntent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
            startService(serviceIntent);
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeLabel(type) }), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Stores the first visible row and the pixel offset of its top for refreshList, plus the
   * playlist's player state and current index, in this activity's private preferences.
   */
  private void savePlaybackState()
  {
    int listPosition = getListView().getFirstVisiblePosition();
    View firstItemView = getListView().getChildAt(0);
    // An empty list has no child view, so the offset falls back to 0.
    int topItemOffset = firstItemView == null ? 0 : firstItemView.getTop();
    SharedPreferences prefs = getPreferences(0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listPosition);
        editor.putInt("listTop", topItemOffset);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        // commit writes synchronously, so the values exist before the activity goes further into
        // pause or refresh.
        editor.commit();
      }
    }
  }
  
  /**
   * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing manager counts as having
   * telephony.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return (telephony == null) || (telephony.getPhoneType() != 0);
  }
  
  /**
   * statusText is updated first so the text is kept for the receivers and for instance state even
   * if the view is not found.
   */
  final void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(title);
    }
  }
  
  /**
   * Stored preference first, then the playlist, then the service, then OFF. valueOf either returns
   * a constant or throws, so the fallbacks run only when the preferences object is null, and a
   * stored name that is no RepeatMode constant throws.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (mode == null) {
      if (this.playlist != null) {
        mode = this.playlist.getRepeatMode();
      } else if (this.audioService != null) {
        mode = this.audioService.getRepeatMode();
      } else {
        mode = RepeatMode.OFF;
      }
    }
    return mode;
  }
  
  /**
   * Applies the mode to the service and the local playlist, updates the icon, stores it for
   * getRepeatMode, and shows modeName as a toast when it is non-empty; menu calls pass null to
   * skip the toast.
   */
  private void setRepeatMode(RepeatMode mode, String modeName)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }
    updateRepeatIcon(mode);
    SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((modeName != null) && (modeName.length() > 0)) {
      showToast(modeName);
    }
  }
  
  void updateRepeatIcon(RepeatMode repeatMode)
  {
    ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatImage != null) {
      // Any mode without a case shows the off icon.
      switch (repeatMode)
      {
      case OFF: 
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK: 
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS: 
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default: 
        repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      }
    }
  }

  final PlaylistMode getShuffleMode()
  {
    PlaylistMode mode = null;
    SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      // Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default and the last
      // fallback.
      mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }
    if (mode == null) {
      if (this.playlist != null) {
        mode = this.playlist.getPlaylistMode();
      } else if (this.audioService != null) {
        mode = this.audioService.getPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }
  
  /**
   * The local list is shuffled when SHUFFLE is chosen. The player's list is shuffled separately
   * only if it doesn't have the local one's order, so one ordering is not shuffled twice.
   */
  private void setShuffleMode(PlaylistMode mode, String modeName)
  {
    if (this.playlist != null)
    {
      this.playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE) {
        this.playlist.shuffle();
      }
    }
    Playlist playerPlaylist = null;
    if (this.audioService != null) {
      playerPlaylist = this.audioService.getPlaylist();
    }
    // The player's playlist gets the mode too, so a list held by the service follows the toggle
    // even if it is not the local one.
    if (playerPlaylist != null)
    {
      playerPlaylist.setPlaylistMode(mode);
      if ((mode == PlaylistMode.SHUFFLE) && ((this.playlist == null) || (!playerPlaylist.hasSameOrder(this.playlist)))) {
        playerPlaylist.shuffle();
      }
    }
    updateShuffleIcon(mode);
    SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        // Stored under PLAYLIST_MODE so getShuffleMode returns it on the next read.
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if ((modeName != null) && (modeName.length() > 0)) {
      showToast(modeName);
    }
  }
  
  void updateShuffleIcon(PlaylistMode mode)
  {
    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (mode)
      {
      case SEQUENTIAL: 
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE: 
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default: 
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      }
    }
  }
  
  /**
   * Shows pause and hides play only when playing is true and this screen's playlist is the
   * player's. For example, while another playlist plays, this screen keeps the play button
   * visible.
   */
  void updatePlayPauseButtons(boolean playing)
  {
    boolean shouldShowPlaying = (playing) && (isPlayingPlaylist());
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      if (shouldShowPlaying) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      if (shouldShowPlaying) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Reuses one Toast, created on first call with empty text, and skips empty messages.
   */
  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(text);
        this.toast.show();
      }
    }
  }
  
  /**
   * 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other
   * value throws IllegalArgumentException.
   */
  private String getRingtoneTypeLabel(int type)
  {
    switch (type)
    {
    case 1: 
      return getString(R.string.ringtone);
    case 4: 
      return getString(R.string.alarm_sound);
    case 2: 
      return getString(R.string.notification_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + type);
  }
  
  /**
   * True only when both the service and the local playlist exist and the local playlist is the same
   * playlist as the player's.
   */
  final boolean isPlayingPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }
  
  /**
   * The playlist is passed through the manager's static setter before startService, and the
   * manager writes it to the JSON file.
   */
  final void savePlaylist()
  {
    Intent mgrIntent = new Intent("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.action.SAVE", null, this, Audio48580_PlaylistManager.class);
    mgrIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48580_playlist.json");
    Audio48580_PlaylistManager.setPlaylist(this.playlist);
    startService(mgrIntent);
  }
  
  /**
   * With no refresh menu item yet, the spinner is only noted in refreshInProgress, and
   * onCreateOptionsMenu shows it once the item exists.
   */
  private void showRefreshProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.refreshInProgress = false;
    }
    else
    {
      this.refreshInProgress = true;
    }
  }
  
  /**
   * Syncs the seek bar with the service. The bar is looked up again on each call because onStop
   * nulls it. It is enabled only while the player holds this playlist, its max is set to the track
   * duration, and both times fall back to 0:00 when the service reports -1.
   */
  final void updateSeekBar()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null) {
      if ((this.audioService != null) && (isPlayingPlaylist()))
      {
        this.seekBar.setEnabled(true);
        if (this.audioService.hasTrack())
        {
          this.seekBar.setMax(this.audioService.getDuration());
          // The title is pulled from the service only when no title view is cached, which is the
          // state after onStop or playTrack.
          if (this.trackTitleView == null) {
            setTrackTitle(this.audioService.getTrackTitle());
          }
          int position = this.audioService.getPosition();
          if (position != -1)
          {
            this.seekBar.setProgress(position);
            setCurrentTime(TimeFormat.format(position));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = this.audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormat.format(duration));
          } else {
            setTotalTime("0:00");
          }
          if (this.audioService.isPlaying()) {
            // While playing, positionUpdater runs one second later, and updateSeekBar reschedules
            // it each time it is called.
            this.seekBar.postDelayed(this.positionUpdater, 1000L);
          }
        }
        else
        {
          this.seekBar.setProgress(0);
        }
        // A new listener is attached on each call, replacing the previous one.
        this.seekBar.setOnSeekBarChangeListener(new Audio48580SeekBarListener(this));
        updatePlayPauseButtons(this.audioService.isPlaying());
      }
      else
      {
        this.seekBar.setEnabled(false);
      }
    }
  }
  
  /**
   * Marks the fetch as finished by clearing the loader and pending item, then posts the display
   * task through the handler so the dialog is updated on the handler's thread.
   */
  void showTrackInfo(AudioItem item, TrackMetadata2 trackMetadata)
  {
    this.trackInfoLoader = null;
    this.pendingItem = null;
    if (this.handler != null) {
      this.handler.post(new Audio48580PlayItemTask(this, item, trackMetadata));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  public void onBackPressed()
  {
    // The hook runs before super, which may finish the activity.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play hands the local playlist to the service and starts it at the playlist's current index, or
   * 0 without a playlist. Pause and stop only send intents. Previous and next command the service
   * when it holds this playlist and otherwise only move the local selection. The shuffle box
   * toggles, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
   */
  public void onClick(View clickedView)
  {
    if (clickedView != null)
    {
      int viewId = clickedView.getId();
      if (viewId == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.commitPlaylist();
          Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          playIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          playIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
          startService(playIntent);
        }
      }
      else if (viewId == R.id.pause)
      {
        if (this.audioService != null)
        {
          Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(pauseIntent);
        }
      }
      else if (viewId == R.id.stop)
      {
        if (this.audioService != null)
        {
          Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(stopIntent);
        }
      }
      else if (viewId == R.id.prev)
      {
        if (isPlayingPlaylist())
        {
          Intent previousIntent = new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass());
          startService(previousIntent);
        }
        else if (this.playlist != null)
        {
          // The service is not playing this list, so only the highlighted row moves and the
          // adapter is redrawn.
          this.playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (viewId == R.id.next)
      {
        if (isPlayingPlaylist())
        {
          Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(nextIntent);
        }
        else if (this.playlist != null)
        {
          this.playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (viewId == R.id.indicator_shuffle_box)
      {
        if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
          setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (viewId == R.id.indicator_repeat_box)
      {
        RepeatMode repeatMode = getRepeatMode();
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
        default: 
          break;
        }
      }
    }
  }

  /**
   * Dispatches a context menu choice by group id. onCreateContextMenu adds groups 1, 2 and 3 for
   * sounds, 4 for share and 6 for track info, each with the row position as item id. The other
   * groups here cover downloading, cancelling, deleting, playing, pausing, stopping and rewinding
   * a track, and unknown groups go to super.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    int itemKey = item.getItemId();
    if (itemKey == -1) {
      return super.onContextItemSelected(item);
    }
    // Adding listOffset to the row position gives the playlist index; with an offset of 0, the row
    // at position 5 acts on track 5.
    int index = this.listOffset + itemKey;
    switch (item.getGroupId())
    {
    case 1: 
      if (this.ringtoneMenuEnabled) {
        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
      }
      return true;
    case 2: 
      if (this.notificationMenuEnabled) {
        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
      }
      return true;
    case 3: 
      if (this.alarmMenuEnabled) {
        setAsSound(index, RingtoneManager.TYPE_ALARM);
      }
      return true;
    case 4: 
      if (this.shareMenuEnabled)
      {
        Intent chooser = null;
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(index);
          if (audioItem != null)
          {
            String nowPlayingText = buildNowPlayingText(audioItem);
            if (nowPlayingText.length() == 0) {
              nowPlayingText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeId) });
            }
            // The share text is built from the chosen row's item, not from the current track as in
            // createShareIntent.
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
            chooser = shareIntent;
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
        if (chooser != null) {
          startActivity(chooser);
        }
      }
      return true;
    case 6: 
      if (this.playlist != null)
      {
        AudioItem item6 = this.playlist.getItem(index);
        if (item6 != null)
        {
          boolean isLiveStream = item6.getType().isLive();
          // pendingItem must be set before showDialog(3), because onPrepareDialog for that id
          // reads it to start the fetch.
          this.pendingItem = item6;
          showDialog(3);
          return true;
        }
      }
      return true;
    case 12: 
      if (this.playlist != null)
      {
        AudioItem cacheItem = this.playlist.getItem(index);
        if ((cacheItem != null) && (cacheItem.isCacheable()) && (!cacheItem.getType().isLive())) {
          if (this.audioCacheService != null)
          {
            // Without autoplay; group 11 below differs only in passing true, which the intent
            // fallback sends as the AUTOPLAY extra.
            this.audioCacheService.download(cacheItem.getUri(), false, false);
          }
          else
          {
            // When the cache service is not bound, the same request goes out as an intent, which
            // also starts the service.
            Intent download = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            download.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", cacheItem.getUri());
            download.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
            startService(download);
          }
        }
      }
      return true;
    case 11: 
      if (this.playlist != null)
      {
        AudioItem cacheItem = this.playlist.getItem(index);
        if ((cacheItem != null) && (cacheItem.isCacheable()) && (!cacheItem.getType().isLive())) {
          if (this.audioCacheService != null)
          {
            this.audioCacheService.download(cacheItem.getUri(), false, true);
          }
          else
          {
            Intent download = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            download.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", cacheItem.getUri());
            download.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
            startService(download);
          }
        }
      }
      return true;
    case 13: 
      if ((this.playlist != null) && (this.audioCacheService != null))
      {
        AudioItem cacheItem = this.playlist.getItem(index);
        if (cacheItem != null) {
          this.audioCacheService.cancelDownload(cacheItem.getUri());
        }
      }
      return true;
    case 14: 
      playTrack(index);
      return true;
    case 15: 
      playTrack(index);
      return true;
    case 19: 
      if (this.playlist != null)
      {
        AudioItem cacheItem = this.playlist.getItem(index);
        if (cacheItem != null) {
          if (this.audioCacheService != null)
          {
            this.audioCacheService.deleteCachedFile(cacheItem.getUri());
          }
          else
          {
            Intent delete = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            delete.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", cacheItem.getUri());
            startService(delete);
          }
        }
      }
      return true;
    // Pause and stop (groups 16 and 17) act only when the service plays this playlist and the
    // index is its current one.
    case 16: 
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean isCurrentItem = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));
        if (isCurrentItem)
        {
          // The playlist is committed and auto-play turned off before pausing, the same
          // preparation group 17 makes before stopping.
          this.audioService.commitPlaylist();
          this.audioService.setAutoPlay(false);
          Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(pauseIntent);
        }
      }
      return true;
    case 17: 
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean isCurrentItem = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));
        if (isCurrentItem)
        {
          this.audioService.commitPlaylist();
          this.audioService.setAutoPlay(false);
          Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(stopIntent);
        }
      }
      return true;
    case 18: 
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean progressChanged = false;
        boolean isCurrentItem = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));
        if (isCurrentItem)
        {
          this.audioService.commitPlaylist();
          this.audioService.setAutoPlay(false);
          // The current track is rewound in the player and its stored cache progress reset; for
          // any other row only the stored progress is reset, and that needs the cache service.
          this.audioService.seekTo(0);
          if (this.audioCacheService != null) {
            this.audioCacheService.setProgress(this.playlist.getTrackUri(index), 0);
          }
          progressChanged = true;
        }
        else if (this.audioCacheService != null)
        {
          this.audioCacheService.setProgress(this.playlist.getTrackUri(index), 0);
          progressChanged = true;
        }
        // The list is redrawn only when progress was reset, since the rows display that progress.
        if (progressChanged)
        {
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Sets up layout, controls, action bar and background, restores saved dialog and refresh state,
   * then gets the playlist. An expandable playlist is requested from the manager unless the
   * manager is already loading or expanding; a fixed one is built directly from the resource
   * arrays and shown at once.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView title = (TextView)inflated.findViewById(R.id.track_title);
        if (title != null) {
          try
          {
            String controlsColor = "#ff0526";
            title.setTextColor(ColorParser.parseColor(controlsColor));
          }
          catch (IllegalArgumentException ignored) {}
        }
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    View indicator = findViewById(R.id.indicator_shuffle_box);
    if (indicator != null) {
      indicator.setOnClickListener(this);
    }
    View indicator2 = findViewById(R.id.indicator_repeat_box);
    if (indicator2 != null) {
      indicator2.setOnClickListener(this);
    }
    if (this.themeId == -1) {
      this.themeId = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      // homeAsUpChecker decides whether the home button shows as up.
      ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, this.themeId);
    }
    ListView list = getListView();
    registerForContextMenu(list);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null) {
      ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio48580_background_image);
    }
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null)
    {
      int frosting = 2134061875;
      backgroundFrosting.setBackgroundColor(frosting);
    }
    boolean errorTrackInfoRetrieved = false;
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
      this.pendingItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      // True when the track info dialog was showing or a fetch was pending at save time; either
      // forces a fresh playlist load below.
      errorTrackInfoRetrieved = (this.showingTrackInfo) || (this.pendingItem != null);
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    this.playbackSyncPending = false;
    // If the manager is already busy, no new request is sent; its broadcast will reach the
    // playlist receiver registered in onStart.
    boolean loading = Audio48580_PlaylistManager.isLoadingOrExpanding(this);
    if (!loading)
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48580_track_types, R.array.Audio48580_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        long maxAge = 86400000L;
        // A max age of 0 forces a reload when track info is being restored, otherwise a saved
        // playlist up to one day old is accepted.
        if ((this.showingTrackInfo) || (errorTrackInfoRetrieved)) {
          maxAge = 0L;
        }
        loadPlaylist(maxAge);
      }
      else
      {
        this.playlist = new PlaylistBuilder(this).setId("Audio48580/playlist_396730_341420_48580").setTracks(this, R.array.Audio48580_track_files, R.array.Audio48580_track_titles, R.array.Audio48580_track_descriptions, R.array.Audio48580_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        refreshList(list);
      }
    }
    else
    {
      if (savedInstanceState == null) {
        // Only a fresh start recomputes these flags; after a restore the saved values are kept.
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48580_track_types, R.array.Audio48580_track_files);
      }
      if (Audio48580_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
    setVolumeControlStream(3);
    ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ScreenHelper.setup(this);
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null)
    {
      int rotation = display.getRotation();
      this.displayRotation = rotation;
    }
  }
  
  /**
   * Builds the menu only for a valid playlist index. Item ids are row positions, which
   * onContextItemSelected turns back into indices, and group ids pick the action.
   */
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = itemInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(index)))
    {
      AudioItem audioItem = this.playlist.getItem(index);
      if (audioItem != null)
      {
        String itemTitle = audioItem.getTitle();
        menu.setHeaderTitle(itemTitle);
        menu.add(6, itemInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Ringtone is offered only on devices with telephony, matching the check in setAsSound.
      if ((this.ringtoneMenuEnabled) && (hasTelephony())) {
        menu.add(1, itemInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationMenuEnabled) {
        menu.add(2, itemInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmMenuEnabled) {
        menu.add(3, itemInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareMenuEnabled) {
        menu.add(4, itemInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Dialog 2 shows track info and keeps its inflated view for onPrepareDialog; 0 is the about
   * dialog; 3 is the indeterminate progress dialog shown while track info is fetched. Other ids go
   * to super.
   */
  protected Dialog onCreateDialog(int id)
  {
    Object dialog = null;
    switch (id)
    {
    case 2: 
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new AudioDismissClickListener(this)).setOnCancelListener(new Audio48580DismissCancelListener(this)).create();
      break;
    case 0: 
      dialog = AboutDialog.createAboutDialog(this);
      break;
    case 3: 
      dialog = new ProgressDialog(this);
      ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
      ((ProgressDialog)dialog).setIndeterminate(true);
      ((ProgressDialog)dialog).setOnCancelListener(new AudioTaskCancelListener(this));
      break;
    default: 
      dialog = super.onCreateDialog(id);
    }
    return (Dialog)dialog;
  }
  
  /**
   * Builds the share action with an intent made now, so it reflects the track at menu creation
   * time. The refresh item is kept only for expandable playlists, and a spinner owed from before
   * is shown once it exists.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null)
        {
          shareProvider.setShareHistoryFileName("share_history.xml");
          
          shareProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.refreshInProgress) {
        showRefreshProgress();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * Cancels a running track info task and drops the service, pending item and background
   * drawables.
   */
  protected void onDestroy()
  {
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService delayedService = this.audioService;
    if (this.trackInfoLoader != null)
    {
      this.trackInfoLoader.cancel(true);
      this.trackInfoLoader = null;
    }
    this.pendingItem = null;
    this.audioService = null;
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }
  
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int index = this.listOffset + position;
    // A negative index is skipped, but super still receives the click.
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(l, v, position, id);
  }
  
  /**
   * Repeat items act only when a playlist exists. The shuffle items change the mode but leave
   * isHandled false, so the item is then also given to ActionBarHelper and possibly super. Go to
   * current track shows the no_current_track toast in every case, and refresh stores the scroll
   * position before expanding.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean isHandled = false;
    switch (item.getItemId())
    {
    case R.id.repeat_mode_off: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        isHandled = true;
      }
      break;
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        isHandled = true;
      }
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        isHandled = true;
      }
      break;
    case R.id.shuffle_mode_off: 
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.shuffle_mode_on: 
      setShuffleMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.goto_current_track: 
      if (this.playlist != null)
      {
        AudioService currentService = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      isHandled = true;
      break;
    case R.id.refresh: 
      savePlaybackState();
      expandPlaylist();
      isHandled = true;
      break;
    case R.id.share: 
      Intent chooser = createShareIntent();
      startActivity(chooser);
      isHandled = true;
      break;
    case R.id.stop: 
      if (this.audioService != null)
      {
        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(stopIntent);
      }
      isHandled = true;
      break;
    }
    // Items not handled here go to ActionBarHelper, and to super only if it declines them as well.
    if (!isHandled)
    {
      boolean homeItemHandled = ActionBarHelper.handleMenuItem(this, item);
      if (!homeItemHandled) {
        return super.onOptionsItemSelected(item);
      }
      return true;
    }
    return isHandled;
  }
  
  protected void onPause()
  {
    ActivityHooks.onPause(this);
    super.onPause();
    // The scroll position and player state are stored on every pause so refreshList can restore
    // them later.
    savePlaybackState();
    this.retainingInstance = false;
  }
  
  /**
   * For id 2, each section of the track info dialog is filled or hidden as a heading, line and
   * text group according to whether its string is non-empty. For id 3, a task is started to fetch
   * info for pendingItem, and the result reaches showTrackInfo through the callback.
   */
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
            titleText.setText(this.trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // Posted so the scroll runs after the dialog lays out its new text.
              Runnable scrollToTop = new Audio48879ScrollRunnable(this, scrollView);
              scrollView.post(scrollToTop);
            }
          }
        }
        else
        {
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
    }
    else if (id == 3)
    {
      AudioItem trackInfoItem = this.pendingItem;
      if (trackInfoItem != null)
      {
        if (trackInfoItem.getType().isLive()) {
          // A live item whose URI matches lastMetadataHtml is shown at once with empty metadata;
          // any other URI starts a MetadataFetchTask.
          if (isNewMetadata(trackInfoItem.getUri()))
          {
            this.pendingItem = trackInfoItem;
            Audio48580ItemListener metadataListener = new Audio48580ItemListener(this, trackInfoItem);
            MetadataFetchTask metadataTask = new MetadataFetchTask(metadataListener);
            this.trackInfoLoader = metadataTask;
            metadataTask.execute(new String[] { trackInfoItem.getUri() });
          }
          else
          {
            showTrackInfo(trackInfoItem, TrackMetadata2.empty());
          }
        }
        else {
          this.pendingItem = trackInfoItem;
          Audio48580TrackInfoCallback infoCallback = new Audio48580TrackInfoCallback(this, trackInfoItem);
          if (trackInfoItem.isAsset())
          {
            MetadataRetrieverTask retrieverTask = new MetadataRetrieverTask(infoCallback);
            this.trackInfoLoader = retrieverTask;
            try
            {
              String fileName = trackInfoItem.getUri();
              String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
              if ((folder != null) && (!"".equals(folder))) {
                // A playlist folder is prefixed to the asset name, so folder "audio" and file
                // "a.mp3" become "audio/a.mp3".
                fileName = folder + "/" + fileName;
              }
              retrieverTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
            }
            catch (IOException e)
            {
              e.printStackTrace();
              this.trackInfoLoader = null;
              this.pendingItem = null;
              if (this.handler != null) {
                this.handler.post(new Audio48580ShowTrackInfoTask(this, trackInfoItem));
              }
            }
          }
          else
          {
            // Items that are not assets are read by URI through FileTask.
            FileTask fileTask = new FileTask(infoCallback);
            this.trackInfoLoader = fileTask;
            fileTask.execute(new String[] { trackInfoItem.getUri() });
          }
        }
      }
      else if (this.handler != null) {
        // With no pending item, an error task is posted instead of a fetch.
        this.handler.post(new Audio48580TrackInfoErrorTask(this));
      }
    }
  }
  
  /**
   * Marks the shuffle and repeat submenu entries that match the stored modes, with any unknown
   * repeat mode shown as off.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenu != null)
    {
      SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
      if (shuffleSubMenu != null)
      {
        int modeKey = getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        
        MenuItem currentMode = shuffleSubMenu.findItem(modeKey);
        if (currentMode != null) {
          currentMode.setChecked(true);
        }
      }
    }
    MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
    if (repeatMenu != null)
    {
      SubMenu repeatSubMenu = repeatMenu.getSubMenu();
      if (repeatSubMenu != null)
      {
        int modeKey;
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
        {
        case OFF: 
          modeKey = R.id.repeat_mode_off;
          break;
        case ONE_TRACK: 
          modeKey = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS: 
          modeKey = R.id.repeat_mode_all;
          break;
        default: 
          modeKey = R.id.repeat_mode_off;
        }
        MenuItem currentMode = repeatSubMenu.findItem(modeKey);
        if (currentMode != null) {
          currentMode.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Only expandable playlists resync here: an EXPANDED status expands again, SAVED reloads with a
   * one-day max age, and any other status does nothing.
   */
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      ActivityHooks.onRestart();
      PlaylistStatus status = Audio48580_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Applied in onResume, after onCreate has had the chance to set up the list adapter.
    this.listState = savedInstanceState.getParcelable("listState");
  }
  
  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityHooks.onResume(this);
  }
  
  public Object onRetainNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * The keys written here must match the ones onCreate reads, including LastBad7Html,
   * GettingTrackInfo and StartProgressWhenActionReady.
   */
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingItem);
    }
    outState.putString("LastBad7Html", this.lastMetadataHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The dialog's scroll offset is captured only while it is showing; otherwise the saved bundle
    // carries no offset and onCreate falls back to 0.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }
  
  /**
   * Binds AudioService if neither connected nor already requested, registers the three receivers,
   * each only when its field is null, and syncs the seek bar. onStop nulls those fields so the
   * next onStart registers again.
   */
  protected void onStart()
  {
    super.onStart();
    ActivityHooks.onStart(this);
    ActionBarHelper.refreshTheme(getSupportActionBar(), this.themeId);
    // The player type is read again on each start, so a change made in preferences elsewhere takes
    // effect here.
    this.playerType = PodcastPreferences.getPlayerType(this);
    if ((!this.serviceConnected) && (!this.serviceBindRequested))
    {
      this.serviceBindRequested = true;
      Intent startIntent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this, AudioService.class);
      startIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
      bindService(startIntent, this.playbackConnection, Context.BIND_AUTO_CREATE);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
      
      intentFilter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Audio48580$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, intentFilter);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Audio48580$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null) {
        registerReceiver(this.ringtoneReceiver, intentFilter);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Audio48580$PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null) {
        registerReceiver(this.playlistReceiver, intentFilter);
      }
    }
    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels
   * infoTask, unbinds and unregisters what onStart set up, and drops cached views so they are
   * looked up again.
   */
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Audio48580_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (this.infoTask != null)
    {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    // unbindService throws IllegalArgumentException for a connection that was never bound, so it
    // is called only when a bind was made or requested.
    if ((this.serviceConnected) || (this.serviceBindRequested))
    {
      unbindService(this.playbackConnection);
      this.serviceConnected = false;
      this.serviceBindRequested = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    // These views are looked up again after the next start, which also lets updateSeekBar set the
    // title when it runs.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    ActivityHooks.onStop(this);
  }
  
  protected void onUserLeaveHint()
  {
    AudioService currentService = this.audioService;
  }
}
