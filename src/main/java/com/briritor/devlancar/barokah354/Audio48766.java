/*
 * Shows one playlist built from resource arrays in a list, drives playback through a bound
 * AudioService and mirrors it in a playback bar of play/pause buttons, seek bar, time labels and
 * title. Fixed track lists are built in onCreate; expandable ones come from
 * Audio48766_PlaylistManager through load, expand and save intents, whose broadcasts
 * Audio48766$PlaylistManagerReceiver answers by replacing mPlaylist and syncing it to the service.
 * Audio48766$AudioServiceReceiver calls the package-private update methods on playback broadcasts.
 * The binding and the three receivers exist only between onStart and onStop. Shuffle and repeat
 * modes persist in shared preferences and are read back on every getter call.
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

public class Audio48766 extends SherlockListActivity
      implements View.OnClickListener {

   static boolean sEnabled = true;
   /**
    * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
    * "button_grid" key.
    */
   private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

   private Audio48766$PlaylistManagerReceiver mPlaylistReceiver;
   private CacheSyncTask mBackgroundTask;
   private View mTrackInfoView;
   /**
    * Vertical scroll of the track info dialog, saved in onSaveInstanceState only while the dialog
    * shows and read back in onCreate.
    */
   int mTrackInfoScrollY;
   /**
    * Texts of the track info dialog sections, filled by setTrackInfo and kept across recreation;
    * onPrepareDialog hides any section whose text is null or empty.
    */
   String mTrackInfoTitle;
   String mTrackInfoAlbum;
   String mTrackInfoArtist;
   String mTrackInfoYear;
   String mTrackInfoShoutcast;
   String mTrackInfoDescription;
   /**
    * Item whose track info is being fetched: set before showDialog(3), consumed in
    * onPrepareDialog, cleared by postTrackInfo or a failed asset open, and parcelled into the
    * saved state while non-null so a recreated activity still knows the fetch it was waiting for.
    */
   AudioItem mPendingItem;
   /**
    * Running metadata task; onDestroy cancels it and postTrackInfo drops the reference once
    * results arrive.
    */
   TrackInfoTask mTrackInfoTask;
   /**
    * Compared by isNewHtml with a live item's URI; an equal value means no metadata fetch is
    * started. Survives recreation through the saved state.
    */
   volatile String mLastBad7Html;
   /**
    * True when the track arrays must be expanded by the playlist manager instead of built in
    * place; it decides whether onRestart reloads and onStop saves the playlist.
    */
   private boolean mPlaylistExpandable;
   /**
    * When set, the next refreshListAdapter with a bound service may start track 0; onCreate clears
    * it and refreshListAdapter resets it after one use.
    */
   boolean mPendingPlaylistSync;
   /**
    * Set in onRetainNonConfigurationInstance and cleared again in onPause.
    */
   private boolean mRetainingConfig;
   private Parcelable mListState;
   private MenuItem mRefreshMenuItem;
   /**
    * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
    * replays it, and it survives recreation.
    */
   private boolean mStartProgressWhenActionReady;
   /**
    * Keeps the refresh item in the options menu; it is only set for expandable playlists.
    */
   private boolean mNeedRefreshAction;
   boolean mShowingTrackInfo;
   /**
    * Added to every list and context-menu row position to turn it into a playlist index.
    */
   private int mPageOffset;
   /**
    * Playlist behind the list; the playlist receiver replaces it after a load or expansion, and
    * play actions push it to the service.
    */
   Playlist mPlaylist;
   PlaylistExpandTask mListRefresher;
   SeekBar mSeekBar;
   TextView mCurrentTimeView;
   private TextView mTotalTimeView;
   private TextView mTrackTitleView;
   private ImageView mBackgroundImage;
   private ImageButton mPlayButton;
   private ImageButton mPauseButton;
   /**
    * Copy of the title text, written only by setTrackTitle, used to tell whether the no-track
    * placeholder is showing and saved across recreation.
    */
   String mStatusText;
   /**
    * Bound playback service; null before the connection supplies it and after onDestroy, so almost
    * every control checks it first.
    */
   AudioService mAudioService;
   private Audio48766$AudioServiceReceiver mAudioServiceReceiver;
   boolean mCacheServiceBound;
   /**
    * Cache service used for downloads, progress and deletion; when it is null the context actions
    * fall back to starting it with an intent, except cancel, which then does nothing.
    */
   AudioCacheService mAudioCacheService;
   private Audio48766$SetRingtoneReceiver mSetRingtoneReceiver;
   /**
    * -1 means the theme is not resolved yet; onCreate looks it up once.
    */
   int mThemeId = -1;
   /**
    * Refreshed from the podcast preferences on each onStart.
    */
   private PlayerType mStreamMode = PlayerType.STREAM;
   /**
    * One toast reused by showToast, so a new message replaces the shown text instead of queueing
    * another toast.
    */
   private Toast mToast = null;
   /**
    * Bind bookkeeping: onStart binds only when neither flag is set, and onStop unbinds when either
    * is set and then clears both.
    */
   boolean mServiceBound = false;
   private boolean mServiceBindRequested = false;
   /**
    * Feature switches that gate the ringtone, notification, alarm and share context items and the
    * share action in the options menu.
    */
   private boolean mRingtoneEnabled = true;
   private boolean mNotificationEnabled = true;
   private boolean mAlarmEnabled = true;
   private boolean mShareEnabled = true;
   private boolean mShareMenuEnabled = true;
   boolean mPlaybackRequested = false;
   /**
    * Handler of the creating thread, used to post track info results and failures back to the UI.
    */
   private final Handler mUiHandler = new Handler();
   /**
    * Display rotation taken at the end of onCreate; -1 until then.
    */
   private int mRotation = -1;
   private ServiceConnection mServiceConnection = new PlaybackServiceConnection(this);
   private ServiceConnection mCacheServiceConnection = new CacheServiceConnection(this);
   /**
    * Drives PlayerIndicatorBlinkRunnable to blink the current time while paused; startTimeBlink
    * and stopTimeBlink switch it.
    */
   ProgressTimer mBlinkTimer = new ProgressTimer(new PlayerIndicatorBlinkRunnable(this));
   /**
    * Posted by updateSeekBar one second ahead while the service is playing, to advance the seek
    * bar.
    */
   Runnable mSeekUpdater = new PlaybackProgressRunnable(this);

   /**
    * Builds the listening-to line: the title followed by a bracketed list of whichever of artist,
    * album and year are non-empty, then the URI for remote items; with no title only the URI, with
    * no item an empty text. For title "A", artist "B", no album and year "2" the inner text is "A
    * (B, 2)". The result always goes through R.string.listening_to.
    */
   private String buildNowPlayingText(AudioItem item) {
      String text;
      if (item != null) {
         text = item.getTitle();
         if (text != null && text.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
               String details = text + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum) {
                     details = details + ", " + album;
                  }
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               } else if (hasAlbum) {
                  details = details + album;
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               } else if (hasYear) {
                  details = details + year;
               }
               text = details + ")";
            }
            // Remote items add a space and their URI after the title and details.
            if (item.isRemote()) {
               if (text.length() > 0) {
                  text = text + " ";
               }
               text = text + item.getUri();
            }
         } else {
            String url = item.getUri();
            if (url != null && url.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         }
      } else {
         text = "";
      }
      return getString(R.string.listening_to, text);
   }

   /**
    * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
    * item isn't live and, for ringtones only, the device has telephony; each failed check shows
    * its own long toast. Only when all pass is SetRingtoneService started with the item, the
    * playlist folder and the type, and its reply comes back to Audio48766$SetRingtoneReceiver.
    */
   private void setAsSound(int position, int ringtoneType) {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         if (mPlaylist != null) {
            AudioItem item = null;
            if (mPlaylist.isValidIndex(position)) {
               item = mPlaylist.getItem(position);
            }
            if (item != null) {
               if (item.getType().isLive()) {
                  Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
               } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
                  intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this,
               getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
               Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist no older than maxAge milliseconds;
    * 0 is passed from onCreate while track info is being restored. The reply is PLAYLIST_LOADED,
    * or PLAYLIST_NOT_LOADED, which the receiver answers with expandPlaylist.
    */
   private void requestPlaylistLoad(long maxAge) {
      Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.action.LOAD", null,
            this, Audio48766_PlaylistManager.class);
      intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48766_playlist.json");
      intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

   /**
    * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the list
    * keeps one adapter; a null listView makes the whole method a no-op. It then scrolls to the row
    * and offset stored by saveListPosition, 0 and 0 when none were stored.
    */
   void refreshListAdapter(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio48766));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(mPlaylist);
            }
         }

         // restore the saved list position
         SharedPreferences prefs = getPreferences(0);
         if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         // The sync runs once: whether or not track 0 was started, the flag is cleared here.
         if (mPendingPlaylistSync && mPlaylist != null && mAudioService != null) {
            boolean samePlaylist = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
            // Reads as stopped, or else paused on a different playlist; playback already on this
            // playlist is left alone.
            if (mAudioService.isStopped() || mAudioService.isPaused() && !samePlaylist) {
               playTrackAt(0);
            }
            mPendingPlaylistSync = false;
         }
      }
   }

   /**
    * Fills the dialog fields for a non-null item. With real metadata (not null and not the shared
    * empty instance, compared by identity) the title gets the song title after a blank line and
    * the shoutcast section lists status, current and unique listeners, peak, max and bitrate;
    * otherwise only the item title shows and the shoutcast section is empty. Artist, album and
    * year are always cleared, so those sections are always hidden.
    */
   void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
      if (metadata != null && metadata != TrackMetadata2.empty()) {
         String newline = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            mTrackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
         } else {
            mTrackInfoTitle = item.getTitle();
         }
         // A stream status of 0 reads as offline and any other value as online.
         mTrackInfoShoutcast = new StringBuilder()
               .append(metadata.getStreamStatus() != 0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline))
               .append(newline)
               .append(getString(R.string.metadata_current_listeners,
                     metadata.getCurrentListeners(), metadata.getUniqueListeners()))
               .append(newline)
               .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
               .append(newline)
               .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
               .append(newline)
               .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
               .toString();
      } else {
         mTrackInfoTitle = item.getTitle();
         mTrackInfoShoutcast = "";
      }
      mTrackInfoArtist = "";
      mTrackInfoAlbum = "";
      mTrackInfoYear = "";
      mTrackInfoDescription = item.getDescription();
   }

   /**
    * Runs when a fetch ends: clearing the task and pending item stops onSaveInstanceState from
    * saving the fetch as still pending, and the item and metadata go to PlayAndShowRunnable on the
    * UI handler.
    */
   void postTrackInfo(AudioItem item, TrackMetadata2 metadata) {
      mTrackInfoTask = null;
      mPendingItem = null;
      if (mUiHandler != null) {
         mUiHandler.post(new PlayAndShowRunnable(this, item, metadata));
      }
   }

   /**
    * Any mode other than SHUFFLE shows the off icon.
    */
   private void updateShuffleIndicator(PlaylistMode mode) {
      ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
      if (indicator != null) {
         switch (mode) {
            case SEQUENTIAL:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   /**
    * Applies the mode to the local playlist and to the service's playlist, which may be separate
    * objects. Turning on shuffle always reshuffles the local list, while the service's copy is
    * reshuffled only when mPlaylist is null or hasSameOrder says the two orders differ. The mode
    * is then stored under PLAYLIST_MODE for getPlaylistMode, and a toast shows only for a
    * non-empty message, so menu callers pass null.
    */
   private void setPlaylistMode(PlaylistMode mode, String msg) {
      if (mPlaylist != null) {
         mPlaylist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE) {
            mPlaylist.shuffle();
         }
      }

      Playlist audioPlaylist = null;
      if (mAudioService != null) {
         audioPlaylist = mAudioService.getPlaylist();
      }
      if (audioPlaylist != null) {
         audioPlaylist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE && (mPlaylist == null
               || !audioPlaylist.hasSameOrder(mPlaylist))) {
            audioPlaylist.shuffle();
         }
      }

      updateShuffleIndicator(mode);

      // Preferences file shared with setRepeatMode and the mode getters.
      SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (msg != null && msg.length() > 0) {
         showToast(msg);
      }
   }

   private void updateRepeatIndicator(RepeatMode mode) {
      ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
      if (indicator != null) {
         switch (mode) {
            case OFF:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Same steps as setPlaylistMode for repeat: the service and the local playlist are told through
    * their own setters, then the indicator, the REPEAT_MODE preference and an optional toast
    * follow.
    */
   private void setRepeatMode(RepeatMode mode, String msg) {

      if (mAudioService != null) {
         mAudioService.setRepeatMode(mode);
      }
      if (mPlaylist != null) {
         mPlaylist.setRepeatMode(mode);
      }

      updateRepeatIndicator(mode);

      SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (msg != null && msg.length() > 0) {
         showToast(msg);
      }
   }

   /**
    * With both buttons found, exactly one is visible: pause only when playing is true and the
    * service holds this playlist, so playback of another playlist still shows play. Both views are
    * found lazily and then cached.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause = playing && isPlayingPlaylist();

      if (mPlayButton == null) {
         mPlayButton = (ImageButton) findViewById(R.id.play);
      }
      if (mPlayButton != null) {
         if (showPause) {
            mPlayButton.setVisibility(View.GONE);
         } else {
            mPlayButton.setVisibility(View.VISIBLE);
         }
      }

      if (mPauseButton == null) {
         mPauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (mPauseButton != null) {
         if (showPause) {
            mPauseButton.setVisibility(View.VISIBLE);
         } else {
            mPauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True only with a bound cache service, a non-empty path and an existing cache file for it on
    * disk.
    */
   boolean isCached(String path) {
      return mAudioCacheService != null && path != null && path.length() > 0
            && new File(mAudioCacheService.getCachedFilePath(path)).exists();
   }

   /**
    * False for null and for a URI equal to mLastBad7Html; onPrepareDialog then posts empty
    * metadata instead of fetching.
    */
   boolean isNewHtml(String html) {
      return (html != null && !html.equals(mLastBad7Html));
   }

   /**
    * Selects position in the local playlist, hands the playlist to the service and sends the play
    * action with TRACK_INDEX. The item comes from the list adapter, so an adapter must already be
    * set. Without a bound service the local index still moves but nothing is sent.
    */
   void playTrackAt(int position) {
      if (mPlaylist != null) {
         mPlaylist.setCurrentIndex(position);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(position);
      if (item != null && mAudioService != null) {
         mAudioService.setPlaylist(mPlaylist);
         mAudioService.commitPlaylist();
         // Auto-play is turned off before the explicit play request is sent.
         mAudioService.setAutoPlay(false);

         Intent intent = new Intent(mAudioService.getPlayAction(), null,
               this, mAudioService.getClass());
         intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", position);
         startService(intent);

         // force the title label to be looked up again
         mTrackTitleView = null;

         // The same play intent is used to bind when no connection exists yet; otherwise the seek
         // bar is refreshed at once.
         if (!mServiceBound) {
            // remember that a bind request is pending until the service connects
            mServiceBindRequested = true;
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateSeekBar();
         }
      }
   }

   /**
    * Hands playlist to the service. When the service holds a different object for the same
    * playlist, its selection is carried over first: the service's current index is kept if it
    * still points at the service's current item, else that item is searched in the new playlist by
    * identity and then by URI. For example, index 3 still holding the playing item sets index 3 in
    * the new playlist. A service playlist for another playlist ends the method untouched.
    */
   void syncServicePlaylist(Playlist playlist) {
      if (mAudioService != null && playlist != null) {
         Playlist current = mAudioService.getPlaylist();
         if (current != null) {
            Playlist.prepareComparison();
            // The equality test is against mPlaylist, which its callers pass as the argument.
            if (!current.equals(mPlaylist)) {
               if (!current.isSamePlaylist(playlist)) {
                  return;
               }
               // carry the current selection over to the new playlist
               int position = current.getCurrentIndex();
               // An index of -1 or one no longer holding the playing item is recomputed; a result
               // of -1 leaves the new playlist's index as it was.
               if (position == -1
                     || !AudioItem.isSameItem(current.getItem(position), mAudioService.getCurrentItem())) {
                  AudioItem currentItem = mAudioService.getCurrentItem();
                  if (currentItem != null) {
                     position = playlist.indexOf(currentItem);
                     if (position == -1) {
                        position = playlist.indexOfUri(currentItem.getUri());
                     }
                  } else {
                     position = -1;
                  }
               }
               if (playlist.isValidIndex(position)) {
                  playlist.setCurrentIndex(position);
               }
            }
            // Player state is copied whenever the service already had a playlist.
            playlist.setPlayerState(mAudioService.getState());
         }
         mAudioService.setPlaylist(playlist);
         mAudioService.commitPlaylist();
      }
   }

   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (mToast != null) {
            mToast.setText(message);
            mToast.show();
         }
      }
   }

   /**
    * Maps the three RingtoneManager types to labels; any other value throws
    * IllegalArgumentException, so setAsSound must receive only those three.
    */
   private String ringtoneTypeName(int ringtoneType) {
      String name;
      switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return name;
   }

   private void setTotalTime(String text) {
      if (mTotalTimeView == null) {
         mTotalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (mTotalTimeView != null) {
         mTotalTimeView.setText(text);
      }
   }

   /**
    * Looks up the seek bar if needed and shows position 0 with a 0:00 label.
    */
   void resetSeekBar() {
      if (mSeekBar == null) {
         mSeekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (mSeekBar != null) {
         mSeekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   final void setCurrentTime(String text) {
      if (mCurrentTimeView == null) {
         mCurrentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (mCurrentTimeView != null) {
         mCurrentTimeView.setText(text);
      }
   }

   /**
    * Starts a fresh expansion: builds an empty automatic playlist with this activity's id and
    * current modes, publishes it as the manager's current playlist, and asks the manager to fill
    * it from the four track arrays and save it to the JSON file afterwards. The spinner stays
    * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If build returns null, a toast
    * shows and the list is refreshed with the existing mPlaylist.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio48766_PlaylistManager.class);
      Playlist playlist = new PlaylistBuilder(this).setId("Audio48766/playlist_396730_341420_48766")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
      if (playlist != null) {
         Audio48766_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio48766_track_files);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio48766_track_titles);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio48766_track_descriptions);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio48766_track_types);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME",
               "Audio48766_playlist.json");
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshListAdapter(getListView());
      }
   }

   /**
    * Sole writer of mStatusText, which keeps the text even while the title view cannot be found.
    */
   final void setTrackTitle(String title) {
      mStatusText = title;
      if (mTrackTitleView == null) {
         mTrackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (mTrackTitleView != null) {
         mTrackTitleView.setText(title);
      }
   }

   /**
    * The stored REPEAT_MODE wins and defaults to OFF when absent; the playlist, service and OFF
    * fallbacks only apply when no preferences object is returned.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         // A stored name that matches no constant makes valueOf throw.
         mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      // valueOf never yields null, so mode is only null here when getSharedPreferences returned
      // null.
      if (mode == null) {
         if (mPlaylist != null) {
            mode = mPlaylist.getRepeatMode();
         } else if (mAudioService != null) {
            mode = mAudioService.getRepeatMode();
         } else {
            mode = RepeatMode.OFF;
         }
      }
      return mode;
   }

   /**
    * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      SharedPreferences prefs = getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }
      if (mode == null) {
         if (mPlaylist != null) {
            mode = mPlaylist.getPlaylistMode();
         } else if (mAudioService != null) {
            mode = mAudioService.getPlaylistMode();
         } else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }
      return mode;
   }

   /**
    * Stores the first visible row and its top offset for refreshListAdapter, plus the player state
    * and current track. A list showing row 12 scrolled 30 pixels up stores 12 and -30, and
    * setSelectionFromTop(12, -30) restores that view.
    */
   private void saveListPosition() {
      int index = getListView().getFirstVisiblePosition();
      View view = getListView().getChildAt(0);
      // An empty list has no child, so the offset is 0.
      int top = view == null ? 0 : view.getTop();
      SharedPreferences prefs = getPreferences(0);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (mPlaylist != null) {
               editor.putString("playerState", mPlaylist.getPlayerState().name());
               editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * Central gate: true only with a bound service whose playlist isSamePlaylist as mPlaylist; the
    * service receiver, the play/pause choice, prev/next routing and updateSeekBar all depend on
    * it.
    */
   final boolean isPlayingPlaylist() {
      return mAudioService != null && mPlaylist != null
            && mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
   }

   /**
    * Does nothing until the current-time view has been found; otherwise stops the timer and forces
    * the label visible.
    */
   void stopTimeBlink() {
      if (mBlinkTimer != null && mCurrentTimeView != null) {
         mBlinkTimer.stop();
         mCurrentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Assumes telephony when the manager is unavailable; only a phone type of NONE returns false.
    */
   private boolean hasTelephony() {
      boolean good = true;
      TelephonyManager m = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      if (m != null) {
         if (m.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            good = false;
         }
      }
      return good;
   }

   /**
    * Picks the message from the service's current title (unless it is the no-track text) plus the
    * URI of a remote item, else from the playlist's selected item, else from the action bar title,
    * and wraps it in a plain-text ACTION_SEND intent. onCreateOptionsMenu builds it once for the
    * share provider, while the share menu item builds a new one each time.
    */
   private Intent createShareIntent() {
      String message = "";
      if (mAudioService != null && mAudioService.hasTrack()) {
         String npText = mAudioService.getTrackTitle();
         if (npText != null && npText.length() > 0
               && !npText.equals(getString(R.string.no_track))) {
            message = getString(R.string.listening_to, npText);
         }
         AudioItem item = mAudioService.getCurrentItem();
         if (item != null && item.isRemote()) {
            if (message.length() > 0) {
               message += " ";
            }
            message += item.getUri();
         }

      } else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
         message = buildNowPlayingText(mPlaylist.getCurrentItem());
      }

      if (message.length() == 0) {
         message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, mThemeId));
      }

      // create intent
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, message);
      return intent;

   }

   /**
    * Puts the indeterminate spinner in the refresh item; before the menu exists the request is
    * recorded for onCreateOptionsMenu to replay.
    */
   private void showProgress() {
      if (mRefreshMenuItem != null) {
         mRefreshMenuItem.setActionView(
                 R.layout.actionbar_indeterminate_progress);
         mStartProgressWhenActionReady = false;
      } else {
         mStartProgressWhenActionReady = true;
      }
   }

   /**
    * Also drops any recorded request, so a later menu creation shows no spinner.
    */
   final void hideProgress() {
      if (mRefreshMenuItem != null) {
         mRefreshMenuItem.setActionView(null);
      }
      mStartProgressWhenActionReady = false;
   }

   /**
    * With this playlist playing in the service it enables the bar, sets max to the duration, sets
    * progress and labels from the position, schedules mSeekUpdater while playing, reattaches the
    * change handler and syncs play/pause; otherwise it only disables the bar. A position of 65000
    * with duration 180000 sets progress 65000 of max 180000, labels formatted by TimeFormat.
    */
   final void updateSeekBar() {
      // Looked up on every call, since onStop clears the field.
      mSeekBar = (SeekBar) findViewById(R.id.seekbar);
      if (mSeekBar != null) {

         if (mAudioService != null && isPlayingPlaylist()) {

            mSeekBar.setEnabled(true);
            if (mAudioService.hasTrack()) {
               mSeekBar.setMax(mAudioService.getDuration());
               // A null title view means it was reset by playTrackAt or onStop, so the title is
               // refreshed from the service.
               if (mTrackTitleView == null) {
                  setTrackTitle(mAudioService.getTrackTitle());
               }
               // update the current progress
               int current = mAudioService.getPosition();
               // Position or duration -1 is treated as unknown and shown as 0:00.
               if (current != -1) {
                  mSeekBar.setProgress(current);
                  setCurrentTime(TimeFormat.format(current));
               } else {
                  mSeekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               int duration = mAudioService.getDuration();
               if (duration != -1) {
                  setTotalTime(TimeFormat.format(duration));
               } else {
                  setTotalTime("0:00");
               }

               // set the update handler if we're playing
               if (mAudioService.isPlaying()) {
                  mSeekBar.postDelayed(mSeekUpdater, 1000L);
               }

            } else {
               mSeekBar.setProgress(0);
            }

            // (re)assign seek bar change listener in case anything was lost
            // e.g. while switching activities
            mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));

            // update play pause buttons in case we switched activities
            // while the state was changing somehow
            updatePlayPauseButtons(mAudioService.isPlaying());

         } else {

            // disable the seek bar if playlist playback isn't in progress
            mSeekBar.setEnabled(false);
         }
      }
   }

   /**
    * The intent carries only the file name, so mPlaylist must be published as the manager's
    * current playlist before the save starts.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.action.SAVE", null,
            this, Audio48766_PlaylistManager.class);
      intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48766_playlist.json");
      Audio48766_PlaylistManager.setCurrentPlaylist(mPlaylist);
      startService(intent);
   }

   void startTimeBlink() {
      if (mBlinkTimer != null) {
         mBlinkTimer.start();
      }
   }

   /**
    * Both indicators take their state from the preferences through the getters, not from the
    * playlist.
    */
   void updateModeIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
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

   /**
    * Routes the playback bar: play pushes mPlaylist to the service and plays its current index, 0
    * without a playlist; pause and stop only send service actions. Prev and next go to the service
    * only when it holds this playlist; otherwise they move the local selection and redraw the
    * list, which play later uses.
    */
   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();

         if (id == R.id.play) {
            if (mAudioService != null) {
               mAudioService.setPlaylist(mPlaylist);
               mAudioService.commitPlaylist();
               Intent intent = new Intent(mAudioService.getPlayAction(),
                     null, this, mAudioService.getClass());
               intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX",
                     mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
               intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         } else if (id == R.id.pause) {
            if (mAudioService != null) {
               Intent intent = new Intent(mAudioService.getPauseAction(), null,
                     this, mAudioService.getClass());
               startService(intent);
            }
         } else if (id == R.id.stop) {
            if (mAudioService != null) {
               Intent intent = new Intent(mAudioService.getStopAction(), null,
                     this, mAudioService.getClass());
               startService(intent);
            }
         } else if (id == R.id.prev) {
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(mAudioService.getPrevAction(), null,
                     this, mAudioService.getClass());
               startService(intent);
            } else if (mPlaylist != null) {
               mPlaylist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(mAudioService.getNextAction(), null,
                     this, mAudioService.getClass());
               startService(intent);
            } else if (mPlaylist != null) {
               mPlaylist.next(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE with a confirming toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
            }
         }
      }
   }

   /**
    * The item id carries the list row and the group id the action; mPageOffset turns the row into
    * a playlist index. Every handled group returns true even when its guard stopped it, unknown
    * groups and an id of -1 go to super.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {

      boolean result;

      final int position = item.getItemId();
      if (position != -1) {
         int adapterPos = mPageOffset + position;
         Intent intent;
         switch (item.getGroupId()) {
            // Groups 1 to 3 set a sound type, each gated by its feature flag.
            case 1:
               if (mRingtoneEnabled) {
                  setAsSound(adapterPos, RingtoneManager.TYPE_RINGTONE);
               }
               break;

            case 2:
               if (mNotificationEnabled) {
                  setAsSound(adapterPos, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;

            case 3:
               if (mAlarmEnabled) {
                  setAsSound(adapterPos, RingtoneManager.TYPE_ALARM);
               }
               break;

            // Shares the row's track text; a missing playlist or item only shows a toast.
            case 4:
               if (mShareEnabled) {
                  intent = null;

                  if (mPlaylist != null) {
                     AudioItem info = mPlaylist.getItem(adapterPos);
                     if (info != null) {
                        String msg = buildNowPlayingText(info);
                        if (msg.length() == 0) {
                           msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, mThemeId));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, msg);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }

                  if (intent != null) {
                     this.startActivity(intent);
                  }
               }
               break;

            case 6: // TRACK INFO
               if (mPlaylist != null) {
                  AudioItem item2 = mPlaylist.getItem(adapterPos);
                  if (item2 != null) {
                     item2.getType().isLive();
                     mPendingItem = item2;
                     // the track info is fetched when the progress dialog is prepared
                     showDialog(3);
                  }
               }
               break;

            // Groups 11 and 12 both download a cacheable, non-live item; the third download
            // argument differs, and the intent fallback's AUTOPLAY mirrors it, true for 11 and
            // false for 12.
            case 11:
               if (mPlaylist != null) {
                  AudioItem item2 = mPlaylist.getItem(adapterPos);
                  if (item2 != null && item2.isCacheable()
                        && !item2.getType().isLive()) {
                     if (mAudioCacheService != null) {
                        mAudioCacheService.download(item2.getUri(), false, true);
                     } else {
                        intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                              null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item2.getUri());
                        intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;

            case 12:
               if (mPlaylist != null) {
                  AudioItem item2 = mPlaylist.getItem(adapterPos);
                  if (item2 != null && item2.isCacheable()
                        && !item2.getType().isLive()) {
                     if (mAudioCacheService != null) {
                        mAudioCacheService.download(item2.getUri(), false, false);
                     } else {
                        intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD",
                              null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item2.getUri());
                        intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;

            // Cancel works only through a bound cache service and has no intent fallback.
            case 13:
               if (mPlaylist != null && mAudioCacheService != null) {
                  AudioItem item2 = mPlaylist.getItem(adapterPos);
                  if (item2 != null) {
                     mAudioCacheService.cancelDownload(item2.getUri());
                  }
               }
               break;

            // Play and queue both start the track at once through playTrackAt.
            case 14: // PLAY
               playTrackAt(adapterPos);
               break;

            case 15: // QUEUE
               playTrackAt(adapterPos);
               break;

            // Groups 16 and 17 pause and stop, and act only when the row is the current track of
            // the playlist the service holds.
            case 16:
               if (mAudioService != null && mPlaylist != null) {
                  boolean isEnabled = mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
                        && mPlaylist.isCurrentIndex(adapterPos);
                  if (isEnabled) {
                     mAudioService.commitPlaylist();
                     mAudioService.setAutoPlay(false);
                     intent = new Intent(mAudioService.getPauseAction(), null,
                           this, mAudioService.getClass());
                     startService(intent);
                  }
               }
               break;

            case 17:
               if (mAudioService != null && mPlaylist != null) {
                  boolean isEnabled2 = mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
                        && mPlaylist.isCurrentIndex(adapterPos);
                  if (isEnabled2) {
                     mAudioService.commitPlaylist();
                     mAudioService.setAutoPlay(false);
                     intent = new Intent(mAudioService.getStopAction(), null,
                           this, mAudioService.getClass());
                     startService(intent);
                  }
               }
               break;

            // For the current track this also rewinds the service to 0. In both branches the cache
            // progress for the track is set to 0 and the list is redrawn.
            case 18: // DESELECT
               if (mAudioService != null && mPlaylist != null) {
                  boolean result2 = false;
                  boolean isCurrentlyPlaying = mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
                        && mPlaylist.isCurrentIndex(adapterPos);
                  if (isCurrentlyPlaying) {
                     mAudioService.commitPlaylist();
                     mAudioService.setAutoPlay(false);
                     mAudioService.seekTo(0);
                     if (mAudioCacheService != null) {
                        mAudioCacheService.setProgress(mPlaylist.getTrackUri(adapterPos), 0);
                     }
                     result2 = true;
                  } else if (mAudioCacheService != null) {
                     mAudioCacheService.setProgress(mPlaylist.getTrackUri(adapterPos), 0);
                     result2 = true;
                  }

                  if (result2) {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            // Deletes the cached file directly, or through a DELETE intent when the cache service
            // isn't bound.
            case 19:
               if (mPlaylist != null) {
                  AudioItem item2 = mPlaylist.getItem(adapterPos);
                  if (item2 != null) {
                     if (mAudioCacheService != null) {
                        mAudioCacheService.deleteCachedFile(item2.getUri());
                     } else {
                        intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE",
                              null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", item2.getUri());
                        startService(intent);
                     }
                  }
               }
               break;

            default:
               return super.onContextItemSelected(item);
         }
         result = true;
      } else {
         result = super.onContextItemSelected(item);
      }

      return result;
   }

   /**
    * Builds the layout, playback bar, listeners, theme and background, restores saved fields, then
    * gets the playlist. If the manager is idle, expandable tracks start a load answered by the
    * receiver, and fixed tracks are built and shown here. If it is busy, only the flags and
    * spinner are set and its pending broadcast delivers the playlist.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      //----------------------------------------------------------------------
      // Set the content view
      //----------------------------------------------------------------------

      setContentView(R.layout.audio_list);

      //----------------------------------------------------------------------
      // Inflate the music playback bar
      //----------------------------------------------------------------------

      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // -1 is View.NO_ID, so the inflated bar keeps the id from its own layout.
         stub.setInflatedId(-1);
         View v = stub.inflate();
         if (v != null) {

            // look of playback title
            TextView titleView = (TextView) v.findViewById(R.id.track_title);
            if (titleView != null) {
               try {
                  titleView.setTextColor(ColorParser.parseColor("#ff002b"));
               } catch (IllegalArgumentException e) {
                  // keep the default color
               }
            }

         } else {
            stub.setVisibility(View.GONE);
         }
      }

      //----------------------------------------------------------------------
      // Get reference to the buttons
      //----------------------------------------------------------------------

      if (mPlayButton == null) {
         mPlayButton = (ImageButton) findViewById(R.id.play);
      }
      if (mPlayButton != null) {
         mPlayButton.setOnClickListener(this);
      }

      if (mPauseButton == null) {
         mPauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (mPauseButton != null) {
         mPauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
      if (prevButton != null) {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }

      View shuffleButton = findViewById(R.id.indicator_shuffle_box);
      if (shuffleButton != null) {
         shuffleButton.setOnClickListener(this);
      }

      View repeatButton = findViewById(R.id.indicator_repeat_box);
      if (repeatButton != null) {
         repeatButton.setOnClickListener(this);
      }

      //------------------------------------------------------------------------
      // Set the theme based on user preferences
      //------------------------------------------------------------------------

      if (mThemeId == -1) {
         mThemeId = ActionBarHelper.getThemeId(this);
      }

      //------------------------------------------------------------------------
      // Set up the action bar
      //------------------------------------------------------------------------

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setDisplayOptions(actionBar, false,
               homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
         ActionBarHelper.applyTheme(this, actionBar, mThemeId);
      }

      ListView listView = getListView();

      // Long presses on rows open onCreateContextMenu.
      registerForContextMenu(listView);

      //------------------------------------------------------------------------
      // Set up the background
      //------------------------------------------------------------------------

      mBackgroundImage = (ImageView) findViewById(R.id.background_image);
      if (mBackgroundImage != null) {
         ImageLoader.loadImage(mBackgroundImage, getResources(),
               R.drawable.audio48766_background_image);
      }

      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         frosting.setBackgroundColor(0x7F333333);
      }

      boolean startedWithTrackInfo;

      // determine if we were showing the track info dialog
      if (savedInstanceState != null) {
         // A pending item or an open dialog marks startedWithTrackInfo, which later makes the
         // playlist load accept only a maximum age of 0.
         mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         mLastBad7Html = savedInstanceState.getString("LastBad7Html");
         String s = "got mLastBad7Html: " + mLastBad7Html;
         mPendingItem =
               (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         startedWithTrackInfo = mPendingItem != null || mShowingTrackInfo;

         mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
         mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         // The saved title is put back on the view before any service broadcast arrives.
         mStatusText = savedInstanceState.getString("StatusText");
         if (mStatusText != null) {
            setTrackTitle(mStatusText);
         }

         mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

         mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         startedWithTrackInfo = false;
      }

      // Cleared on every creation, saved state or not.
      mPendingPlaylistSync = false;
      if (!Audio48766_PlaylistManager.isLoadingOrExpanding(this)) {
         mPlaylistExpandable = Playlist.isExpandable(this,
               R.array.Audio48766_track_types, R.array.Audio48766_track_files);
         if (mPlaylistExpandable) {
            mNeedRefreshAction = true;
            // accept a cached playlist up to one day old unless track info is being shown
            requestPlaylistLoad(!mShowingTrackInfo && !startedWithTrackInfo ? 86400000L : 0L);
         } else {
            // Fixed track lists are built straight from the resource arrays and shown at once,
            // with no manager round trip.
            mPlaylist = new PlaylistBuilder(this).setId("Audio48766/playlist_396730_341420_48766")
                  .setTracks(this, R.array.Audio48766_track_files,
                        R.array.Audio48766_track_titles,
                        R.array.Audio48766_track_descriptions,
                        R.array.Audio48766_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();

            refreshListAdapter(listView);
         }
      } else {
         // A new instance has no saved flags, so expandability is computed here; with saved state
         // the restored flags are kept.
         if (savedInstanceState == null) {
            // new activity instance
            mNeedRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this,
                  R.array.Audio48766_track_types, R.array.Audio48766_track_files);
         }

         if (Audio48766_PlaylistManager.isExpanding(this)) {
            // the playlist manager is still working - show the spinner
            showProgress();
         }
      }

      // Hardware volume keys adjust music volume while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

      ScreenHelper.setup(this);
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         mRotation = display.getRotation();
      }
   }

   /**
    * Items use the list row without offset as their id, and onContextItemSelected adds mPageOffset
    * back. This menu offers track info, ringtone (with telephony only), notification, alarm and
    * share, and no items at all for an invalid index.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
                                   ContextMenu.ContextMenuInfo menuInfo) {

      super.onCreateContextMenu(menu, v, menuInfo);

      // get the adapter position - the index of the selected item within the whole list
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = info.position + mPageOffset;

      if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
         AudioItem item = mPlaylist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());

            // allow the user to view the track info
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // ringtone (only available when user has a telephone)
         if (mRingtoneEnabled && hasTelephony()) {
            menu.add(1, info.position, 0,
                  R.string.audio_context_menu_ringtone);
         }

         if (mNotificationEnabled) {
            menu.add(2, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
         }
         if (mAlarmEnabled) {
            menu.add(3, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         }
         if (mShareEnabled) {
            menu.add(4, info.position, 0,
                  R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Dialog ids: 0 about, 2 track info, 3 indeterminate progress while info is fetched, whose
    * cancel goes to CancelTaskOnCancelListenerAlt. Managed dialogs are created once and refilled
    * in onPrepareDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
         case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;

         case 2: // track info dialog
            // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll.
            mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(mTrackInfoView)
                  .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListenerAlt(this))
                  .setOnCancelListener(new CancelFlagListenerAlt(this))
                  .create();
            break;

         case 3: // progress while getting the track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskOnCancelListenerAlt(this));
            break;

         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return dialog;
   }

   /**
    * The share provider's intent reflects the state when the menu is created. The refresh item
    * exists only while mNeedRefreshAction is set; its reference lets showProgress attach the
    * spinner, and a spinner requested earlier appears here.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);

      if (mShareMenuEnabled) {
         MenuItem share = menu.findItem(R.id.share);
         if (share != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider)
                  share.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               shareActionProvider.setShareIntent(createShareIntent());
            }

         }
      } else {
         menu.removeItem(R.id.share);
      }

      // Get the refresh button
      inflater.inflate(R.menu.default_options_menu, menu);

      if (mNeedRefreshAction) {
         mRefreshMenuItem = menu.findItem(R.id.refresh);
         if (mStartProgressWhenActionReady) {
            showProgress();
         }
      } else {
         mRefreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels any info fetch, drops the service reference and releases the background drawables;
    * unbinding and receivers are handled in onStop.
    */
   @Override
   protected void onDestroy() {

      ActivityHooks.onDestroy(this);

      super.onDestroy();

      AudioService audioService = mAudioService;

      if (mTrackInfoTask != null) {
         mTrackInfoTask.cancel(true);
         mTrackInfoTask = null;
      }
      mPendingItem = null;

      // clear the reference to the service
      mAudioService = null;

      if (mBackgroundImage != null) {
         // release the background drawables
         mBackgroundImage.setImageDrawable(null);
         mBackgroundImage.setBackgroundDrawable(null);
         mBackgroundImage = null;
      }
   }

   /**
    * Row taps play at once; negative indices are ignored.
    */
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {

      int trackPosition = mPageOffset + position;

      if (trackPosition >= 0) {
         playTrackAt(trackPosition);
      }
      super.onListItemClick(l, v, position, id);
   }

   /**
    * result false marks items not handled here; those are offered to ActionBarHelper and then to
    * super. Shuffle items set the mode yet return false, so they pass on too, as do repeat items
    * when no playlist exists.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      boolean result = true;
      boolean handled = false;
      switch (item.getItemId()) {
         case R.id.stop:
            if (mAudioService != null) {
               Intent intent = new Intent(mAudioService.getStopAction(), null,
                     this, mAudioService.getClass());
               startService(intent);
            }
            break;

         // The scroll position is saved first so refreshListAdapter restores it after the new
         // expansion.
         case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            break;

         case R.id.share:
            startActivity(createShareIntent());
            break;

         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;

         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;

         case R.id.repeat_mode_off:
            if (mPlaylist != null) {
               setRepeatMode(RepeatMode.OFF, null);
            } else {
               result = false;
            }
            break;

         case R.id.repeat_mode_single:
            if (mPlaylist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
               result = false;
            }
            break;

         case R.id.repeat_mode_all:
            if (mPlaylist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
               result = false;
            }
            break;

         case R.id.goto_current_track:
            if (mPlaylist != null) {
               AudioService service = mAudioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

         default:
            result = false;
            break;
      }

      // try handling action bar item selection
      if (!result && ActionBarHelper.handleMenuItem(this, item)) {
         result = true;
         handled = true;
      }

      if (!handled) {
         // let parent handle it
         result = result || super.onOptionsItemSelected(item);
      }

      return result;
   }

   @Override
   protected void onPause() {

      // Saving the list position on every pause keeps it for the next refreshListAdapter.
      ActivityHooks.onPause(this);

      super.onPause();

      saveListPosition();
      mRetainingConfig = false;
   }

   /**
    * For dialog 2 each section with non-empty text shows heading, divider and text, and an empty
    * or null one hides all three; the title uses a fallback string instead. For dialog 3 the fetch
    * for mPendingItem starts: live items use MetadataFetchTask unless isNewHtml rejects the URI,
    * assets use MetadataRetrieverTask, other items FileTask. Without a pending item
    * UnableToGetInfoRunnableAlt is posted.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      switch (id) {
         case 2: // track info dialog
            // Nothing is filled unless mShowingTrackInfo is set and the view exists.
            if (mShowingTrackInfo && mTrackInfoView != null) {

               // set the title
               TextView tv = (TextView) mTrackInfoView.findViewById(R.id.title_text);
               if (tv != null) {
                  if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                     tv.setText(mTrackInfoTitle);
                  } else {
                     tv.setText(getString(R.string.track_has_no_title));
                  }
               }

               // artist section
               View heading = mTrackInfoView.findViewById(R.id.artist_heading);
               View divider = mTrackInfoView.findViewById(R.id.artist_line);
               tv = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
               if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(mTrackInfoArtist);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }

               // album section
               heading = mTrackInfoView.findViewById(R.id.album_heading);
               divider = mTrackInfoView.findViewById(R.id.album_line);
               tv = (TextView) mTrackInfoView.findViewById(R.id.album_text);
               if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(mTrackInfoAlbum);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }

               // year section
               heading = mTrackInfoView.findViewById(R.id.year_heading);
               divider = mTrackInfoView.findViewById(R.id.year_line);
               tv = (TextView) mTrackInfoView.findViewById(R.id.year_text);
               if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(mTrackInfoYear);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }

               // shoutcast section
               heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
               divider = mTrackInfoView.findViewById(R.id.shoutcast_line);
               tv = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
               if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(mTrackInfoShoutcast);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }

               // description section
               heading = mTrackInfoView.findViewById(R.id.description_heading);
               divider = mTrackInfoView.findViewById(R.id.description_line);
               tv = (TextView) mTrackInfoView.findViewById(R.id.description_text);
               if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(mTrackInfoDescription);
                     tv.setVisibility(View.VISIBLE);

                     // restore the scroll position
                     ScrollView sv = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                     if (sv != null) {
                        // Scrolling is posted so it runs after the new text is laid out.
                        sv.post(new ScrollToPositionRunnableAlt(this, sv));
                     }
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (divider != null) {
                     divider.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }

            }
            break;

         case 3: // progress while getting the track info
            if (mPendingItem != null) {
               final AudioItem item = mPendingItem;

               if (item.getType().isLive()) {
                  // only query the stream metadata when its page differs
                  // from the last one that had none
                  final String html = item.getUri();
                  if (isNewHtml(html)) {

                     mPendingItem = item;
                     AudioItemCallbackAlt callback =
                           new AudioItemCallbackAlt(this, item);
                     MetadataFetchTask task = new MetadataFetchTask(callback);
                     mTrackInfoTask = task;
                     task.execute(item.getUri());
                  } else {
                     postTrackInfo(item, TrackMetadata2.empty());
                  }
               } else {
                  mPendingItem = item;
                  TrackInfoListenerAlt list = new TrackInfoListenerAlt(this, item);
                  if (item.isAsset()) {
                     MetadataRetrieverTask task = new MetadataRetrieverTask(list);
                     mTrackInfoTask = task;
                     // load the track from the assets
                     try {
                        String path = item.getUri();
                        if (mPlaylist != null) {
                           String dir = mPlaylist.getFolder();
                           if (dir != null && !"".equals(dir)) {
                              // Folder "audio" and URI "t.mp3" open "audio/t.mp3"; an empty or
                              // null folder leaves the URI as is.
                              path = dir + "/" + path;
                           }
                        }
                        task.execute(getAssets().openFd(path));
                     } catch (IOException e) {
                        e.printStackTrace();
                        mTrackInfoTask = null;
                        mPendingItem = null;
                        if (mUiHandler != null) {
                           mUiHandler.post(new ShowTrackInfoRunnableAlt(
                                 this, item));
                        }
                     }

                  } else {
                     FileTask task = new FileTask(list);
                     mTrackInfoTask = task;
                     task.execute(item.getUri());

                  }
               }
            } else {
               if (mUiHandler != null) {
                  mUiHandler.post(new UnableToGetInfoRunnableAlt(this));
               }
            }
            break;
      }
   }

   /**
    * Checks the sub-menu items matching the stored modes each time the menu is prepared.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {

      // check the correct mode in the shuffle menu
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null) {
         SubMenu submenu = shuffleItem.getSubMenu();
         if (submenu != null) {
            MenuItem itemToCheck = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                  ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (itemToCheck != null) {
               itemToCheck.setChecked(true);
            }
         }
      }

      // check the correct mode in the repeat menu
      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if (repeatItem != null) {
         SubMenu submenu = repeatItem.getSubMenu();
         if (submenu != null) {
            int id = R.id.repeat_mode_off;
            switch (getRepeatMode()) {
               case ALL_TRACKS:
                  id = R.id.repeat_mode_all;
                  break;

               case ONE_TRACK:
                  id = R.id.repeat_mode_single;
                  break;

               case OFF:
                  id = R.id.repeat_mode_off;
                  break;
            }
            MenuItem itemToCheck = submenu.findItem(id);
            if (itemToCheck != null) {
               itemToCheck.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * For expandable playlists the manager's stored status decides: EXPANDED starts a new
    * expansion, SAVED a load; any other status leaves the list as it is.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (mPlaylistExpandable) {
         ActivityHooks.onRestart();
         PlaylistStatus status = Audio48766_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            // reload the saved playlist, accepting one up to a day old
            requestPlaylistLoad(86400000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle state) {
      // The list state is applied later in onResume.
      super.onRestoreInstanceState(state);

      // restore the list state
      mListState = state.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();

      // Applied once, then cleared so later resumes don't jump back.
      if (mListState != null) {
         getListView().onRestoreInstanceState(mListState);
         mListState = null;
      }

      ActivityHooks.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      mRetainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Saves list scroll, the pending fetch item, dialog state and scroll, the track info texts,
    * spinner and refresh flags, the expandable flag and the title; onCreate reads them back under
    * the same keys.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // save the list state
      mListState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", mListState);

      if (mPendingItem != null) {
         // still waiting for the track info
         outState.putParcelable("GettingTrackInfo", mPendingItem);
      }
      outState.putString("LastBad7Html", mLastBad7Html);
      outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
      if (mShowingTrackInfo && mTrackInfoView != null) {
         View sv = mTrackInfoView.findViewById(R.id.scrollview);
         if (sv != null) {
            // Read from the live view only while the dialog shows; otherwise the last stored value
            // is written.
            mTrackInfoScrollY = sv.getScrollY();
            outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", mTrackInfoTitle);
      outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
      outState.putString("TrackInfoArtist", mTrackInfoArtist);
      outState.putString("TrackInfoYear", mTrackInfoYear);
      outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
      outState.putString("TrackInfoDescription", mTrackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
      outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
      outState.putString("StatusText", mStatusText);
   }

   /**
    * Binds the audio service unless a bind is already recorded, registers each of the three
    * receivers only if not yet registered, and finally refreshes the seek bar. onStop undoes
    * exactly these steps, so the receivers only run while the activity is started.
    */
   @Override
   protected void onStart() {
      super.onStart();

      ActivityHooks.onStart(this);

      // make sure the correct theme is applied
      ActionBarHelper.refreshTheme(getSupportActionBar(), mThemeId);

      mStreamMode = PodcastPreferences.getPlayerType(this);

      // establish a connection to the audio service
      if (!mServiceBound && !mServiceBindRequested) {
         mServiceBindRequested = true;
         Intent intent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null,
               this, AudioService.class);
         intent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
         bindService(intent, mServiceConnection,
               Context.BIND_AUTO_CREATE);
      }

      // register the broadcast receivers
      if (mAudioServiceReceiver == null) {
         IntentFilter filter =
               new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
         filter.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
         filter.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
         filter.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         mAudioServiceReceiver = new Audio48766$AudioServiceReceiver(this);
         if (mAudioServiceReceiver != null) {
            registerReceiver(mAudioServiceReceiver, filter);
         }
      }

      if (mSetRingtoneReceiver == null) {
         IntentFilter filter =
               new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         mSetRingtoneReceiver = new Audio48766$SetRingtoneReceiver(this);
         if (mSetRingtoneReceiver != null) {
            registerReceiver(mSetRingtoneReceiver, filter);
         }
      }

      if (mPlaylistReceiver == null) {
         IntentFilter filter =
               new IntentFilter("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         mPlaylistReceiver = new Audio48766$PlaylistManagerReceiver(this);
         if (mPlaylistReceiver != null) {
            registerReceiver(mPlaylistReceiver, filter);
         }
      }

      // show up-to-date play pause buttons if playback is underway
      updateSeekBar();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
    * background task, unbinds when bound or requested, unregisters all three receivers and hides
    * the spinner.
    */
   @Override
   protected void onStop() {

      super.onStop();

      if (mPlaylistExpandable && !Audio48766_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      if (mBackgroundTask != null) {
         mBackgroundTask.cancel(true);
         mBackgroundTask = null;
      }

      if (mServiceBound || mServiceBindRequested) {
         unbindService(mServiceConnection);
         mServiceBound = false;
         mServiceBindRequested = false;
      }

      if (mAudioServiceReceiver != null) {
         unregisterReceiver(mAudioServiceReceiver);
         mAudioServiceReceiver = null;
      }

      if (mSetRingtoneReceiver != null) {
         unregisterReceiver(mSetRingtoneReceiver);
         mSetRingtoneReceiver = null;
      }

      if (mPlaylistReceiver != null) {
         unregisterReceiver(mPlaylistReceiver);
         mPlaylistReceiver = null;
      }

      // Clearing the cached views makes the next start look them up again, and the null title view
      // also makes updateSeekBar refresh the title from the service.
      mTrackTitleView = null;
      mSeekBar = null;
      hideProgress();

      ActivityHooks.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = mAudioService;
   }

}
