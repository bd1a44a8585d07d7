/*
 * Shows one playlist with a fixed id as a list with transport controls, and drives the
 * AudioService by sending it start intents for play, pause, stop, previous and next. The playlist
 * is built straight from resource arrays, or, when expandable, loaded from or rebuilt into a JSON
 * file by Audio48748_PlaylistManager, whose results return through the playlist manager receiver
 * and the manager's static current playlist slot. Shuffle and repeat modes live in the
 * AudioActivity preferences and are copied into both the local and the service playlist. onStart
 * binds the service and registers three receivers, onStop undoes both and drops the cached title
 * and seek bar views, which are looked up again when next needed. The row context menu sets tracks
 * as ringtones, shares them, shows track info dialogs and manages cached downloads.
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

/**
 * As a list activity its ListView and adapter show the playlist, and it is the click listener for
 * every transport and mode button wired in onCreate.
 */
public class Audio48748 extends SherlockListActivity implements View.OnClickListener {
   static final int DIALOG_ABOUT = 0;
   static final int DIALOG_TRACK_INFO = 2;
   static final int DIALOG_GETTING_TRACK_INFO = 3;
   static boolean sFirstRun = true;
   /**
    * Shared by all instances; onCreate asks it whether the action bar should use home-as-up for
    * the "button_grid" key.
    */
   private static HomeAsUpChecker sButtonGrid = new HomeAsUpChecker();
   /**
    * Created with the activity on the main thread, so runnables posted by the track info code run
    * on that thread.
    */
   private final Handler handler = new Handler();
   /**
    * True when the track resources need the playlist manager; it decides whether onRestart reloads
    * and onStop saves, and is kept across recreation in the saved state.
    */
   private boolean playlistExpandable;
   /**
    * The playlist shown in the list; replaced by the playlist manager receiver after a load or
    * expand and handed to the service by playTrack, onClick and syncServicePlaylist.
    */
   Playlist playlist;
   /**
    * Posted on the seek bar one second later by updateSeekBar while the service is playing.
    */
   Runnable seekUpdateRunnable;
   private Audio48748$PlaylistManagerReceiver playlistManagerReceiver;
   private Audio48748$SetRingtoneReceiver setRingtoneReceiver;
   /**
    * These flags gate the matching context menu entries and their handlers; shareMenuEnabled
    * decides whether the share action stays in the options menu.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationSoundEnabled = true;
   private boolean alarmSoundEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   private ImageView backgroundImage;
   /**
    * Started while the service is paused and stopped on the other states by the receivers.
    */
   ProgressTimer progressUpdater;
   private CacheRefreshTask expandTask;
   /**
    * The refresh action item; null before the options menu is built and when the menu has no
    * refresh action.
    */
   private MenuItem refreshItem;
   /**
    * Means a refresh spinner is owed: showRefreshProgress sets it when the menu item does not
    * exist yet, and onCreateOptionsMenu shows the spinner once it does.
    */
   private boolean refreshInProgress;
   /**
    * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable.
    */
   private boolean needRefreshAction;
   /**
    * Added to list positions to turn them into playlist indexes in the list click and context menu
    * handlers.
    */
   private int listOffset;
   private int displayRotation = -1;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private TextView trackTitleView;
   private TextView timeTotalView;
   /**
    * Last text passed to setTrackTitleText; the receivers compare it with the no_track string, and
    * it is saved and restored across recreation.
    */
   String statusText;
   /**
    * When true, the next updateListAdapter call with a playlist and a bound service may start
    * track 0; it is cleared after that check and set false in onCreate.
    */
   boolean needsLoadPlaylistSync;
   /**
    * Saved with the instance state; while true, onCreate loads the playlist with a zero max age
    * and onPrepareDialog fills the track info view.
    */
   boolean showingTrackInfo;
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   private View trackInfoView;
   /**
    * Item whose track info is being fetched; saved as GettingTrackInfo so the fetch restarts after
    * recreation, and cleared by postTrackInfo.
    */
   AudioItem pendingItem;
   TrackInfoTask infoTask;
   /**
    * Compared by hasNewHtml with a stream URI, where a match skips the metadata fetch; volatile,
    * so a write from another thread is seen by the next read.
    */
   volatile String lastBadHtml;
   /**
    * Starts at -1 and is set once in onCreate from ActionBarHelper.getThemeId; it is then passed
    * to the theme and title helpers.
    */
   int lastPosition = -1;
   private boolean stateSaved;
   /**
    * Carries the list's scroll state from onRestoreInstanceState to onResume, where it is applied
    * once and cleared.
    */
   private Parcelable listState;
   private PlayerType playerType;
   AudioService audioService;
   private Toast toast;
   private Audio48748$AudioServiceReceiver audioServiceReceiver;
   /**
    * serviceBound and bindRequested together guard binding: onStart binds only when both are
    * false, and onStop unbinds when either is true.
    */
   boolean serviceBound;
   private boolean bindRequested;
   SeekBar seekBar;
   TextView timeCurrentView;
   AudioCacheService audioCacheService;
   PlaylistExpandTask playlistTask;
   boolean trackInfoDialogShown;
   boolean serviceStarting;
   private ServiceConnection audioServiceConnection;
   private ServiceConnection playlistServiceConnection;

   /**
    * Both service connections and both progress runnables are created per instance and hold this
    * activity.
    */
   public Audio48748() {
      this.playerType = PlayerType.STREAM;
      this.toast = null;
      this.serviceBound = false;
      this.bindRequested = false;
      this.serviceStarting = false;
      this.audioServiceConnection = new Audio48893PlaybackConnection(this);
      this.playlistServiceConnection = new CachedAudioActivityConnection(this);
      this.progressUpdater = new ProgressTimer(new IndicatorBlinkRunnable(this));
      this.seekUpdateRunnable = new ProgressUpdater(this);
   }

   /**
    * Builds the share text for one item: the title with album, artist and year in parentheses, or
    * the URI when the title is empty, wrapped in the listening_to string. For title "Song", album
    * "A", no artist and year "1999" the inner text is "Song (A, 1999)".
    */
   private String buildTrackLabel(AudioItem item) {
      String text = "";
      if(item != null) {
         text = item.getTitle();
         // With no title the URI alone is used, without details or the remote suffix, and "" when
         // there is no URI either.
         if(text == null || text.length() <= 0) {
            String uri = item.getUri();
            if(uri != null && uri.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         } else {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Parts keep the order album, artist, year and get ", " only between present parts, so
            // artist "B" and year "1999" alone give "Song (B, 1999)".
            if(hasAlbum || hasArtist || hasYear) {
               text = text + " (";
               if(hasAlbum) {
                  text = text + album;
                  if(hasArtist) {
                     text = text + ", " + artist;
                  }

                  if(hasYear) {
                     text = text + ", " + year;
                  }
               } else if(hasArtist) {
                  text = text + artist;
                  if(hasYear) {
                     text = text + ", " + year;
                  }
               } else if(hasYear) {
                  text = text + year;
               }

               text = text + ")";
            }

            // With isRemote the URI follows the details after one space, for example "Song
            // (A) http-uri".
            if(item.isRemote()) {
               if(text.length() > 0) {
                  text = text + " ";
               }

               text = text + item.getUri();
            }
         }
      }

      return this.getString(R.string.listening_to, new Object[]{text});
   }

   /**
    * Starts SetRingtoneService for one track after checks in this order: external storage mounted,
    * a playlist, a valid index and item, not a live stream, and for type 1 a device with
    * telephony. A failed check shows a long toast and starts nothing. type is 1, 2 or 4 as sent by
    * onContextItemSelected; other values make getRingtoneTypeLabel throw when a message needs it.
    */
   private void setAsRingtone(int position, int type) {
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item = null;
            if(this.playlist.isValidIndex(position)) {
               item = this.playlist.getItem(position);
            }

            if(item != null) {
               if(item.getType().isLive()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getRingtoneTypeLabel(type)}), Toast.LENGTH_LONG).show();
               } else if(!this.isPhone() && type == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getRingtoneTypeLabel(type)}), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks Audio48748_PlaylistManager to load the saved playlist file; maxAgeMillis goes out as
    * MAX_AGE_MILLISECS, 86400000 (one day) from onCreate and onRestart, or 0 when track info is on
    * screen. The reply reaches the playlist manager receiver as PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.action.LOAD", null, this, Audio48748_PlaylistManager.class);
      intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48748_playlist.json");
      intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Does nothing for a null list view. Creates the adapter on first use and otherwise swaps its
    * playlist, then restores the scroll that savePlaybackState wrote; listIndex 5 and listTop -12
    * put row 5 twelve pixels above the list's top edge.
    */
   void updateListAdapter(ListView listView) {
      if(listView != null) {
        if(this.getListAdapter() == null) {
          this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio48748));
        } else {
          PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
          if(adapter != null) {
            adapter.setPlaylist(this.playlist);
          }
        }

         // getPreferences(0) is this activity's own private preference file, separate from the
         // AudioActivity file that holds the modes.
         SharedPreferences sharedPrefs = this.getPreferences(0);
         if(sharedPrefs != null) {
            int listIndex = sharedPrefs.getInt("listIndex", 0);
            int listTop = sharedPrefs.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
         }

         // Without a playlist or service the flag stays set, so a later call can still do the
         // check.
         if(this.needsLoadPlaylistSync && this.playlist != null && this.audioService != null) {
            boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // Because && binds tighter than ||, this reads as stopped, or paused on a different
            // playlist; a paused service on this playlist is left alone.
            if(this.audioService.isStopped() || this.audioService.isPaused() && !isCurrentPlaylist) {
               this.playTrack(0);
            }

            this.needsLoadPlaylistSync = false;
         }
      }

   }

   // Fills the track info fields; live streams also get their Shoutcast details.
   void setTrackInfo(AudioItem item, TrackMetadata2 metadata) {
      // Metadata counts as absent when null or identical to TrackMetadata2.empty(); then only the
      // item title is kept and the Shoutcast text is empty, which onPrepareDialog hides.
      if(metadata != null && metadata != TrackMetadata2.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            // With a song title the text is the item title, a blank line, then the song, e.g.
            // "Radio\n\nTune" where the separator is "\n".
            this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         } else {
            this.trackInfoTitle = item.getTitle();
         }

         // Any non-zero stream status shows the online text; the following lines carry listener
         // counts and bitrate from the metadata, one per line.
         this.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStreamStatus() != 0 ? this.getString(R.string.metadata_status_online) : this.getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(this.getString(R.string.metadata_current_listeners, new Object[]{metadata.getCurrentListeners(), metadata.getUniqueListeners()}))
               .append(lineSeparator)
               .append(this.getString(R.string.metadata_peak_listeners, new Object[]{metadata.getPeakListeners()}))
               .append(lineSeparator)
               .append(this.getString(R.string.metadata_max_listeners, new Object[]{metadata.getMaxListeners()}))
               .append(lineSeparator)
               .append(this.getString(R.string.metadata_bitrate, new Object[]{metadata.getBitrate()}))
               .toString();
      } else {
         this.trackInfoTitle = item.getTitle();
         this.trackInfoShoutcast = "";
      }

      // Artist, album and year are always emptied here, so the info dialog hides those rows for
      // items filled by this method.
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.getDescription();
   }

   /**
    * Called when an info fetch ends; clearing infoTask and pendingItem first means a later save no
    * longer records a fetch in progress, and the result is shown by a runnable on the handler's
    * thread.
    */
   void postTrackInfo(AudioItem item, TrackMetadata2 metadata) {
      this.infoTask = null;
      this.pendingItem = null;
      if(this.handler != null) {
         this.handler.post(new Audio48893PlayTrackRunnable(this, item, metadata));
      }

   }

   /**
    * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
    */
   void updateShuffleIndicator(PlaylistMode playlistMode) {
      ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if(indicator != null) {
         switch(playlistMode) {
         case SEQUENTIAL:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
         }
      }

   }

   /**
    * Sets the mode on the local playlist and the service's playlist, stores it under PLAYLIST_MODE
    * for getPlaylistMode, updates the indicator and shows message when non-empty. Options menu
    * calls pass null, so they change the mode without a toast.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String message) {
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(playlistMode);
         if(playlistMode == PlaylistMode.SHUFFLE) {
        	 this.playlist.shuffle();
         }
      }

      Playlist servicePlaylist = null;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(playlistMode);
         // The service playlist is shuffled only when its order differs from the local one or
         // there is no local playlist; when it already matches it is left so both keep the same
         // order.
         if(playlistMode == PlaylistMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
            servicePlaylist.shuffle();
         }
      }

      this.updateShuffleIndicator(playlistMode);
      SharedPreferences sharedPrefs = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if(sharedPrefs != null) {
         SharedPreferences.Editor editor = sharedPrefs.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            // commit writes before returning, so the next getPlaylistMode call reads the new
            // value.
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   void updateRepeatIndicator(RepeatMode repeatMode) {
      ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
      if(indicator != null) {
         switch(repeatMode) {
         case OFF:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
         }
      }

   }

   /**
    * Same pattern as setPlaylistMode for repeat: service, local playlist, indicator, the
    * REPEAT_MODE preference, then the optional toast.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(repeatMode);
      }

      this.updateRepeatIndicator(repeatMode);
      SharedPreferences sharedPrefs = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if(sharedPrefs != null) {
         SharedPreferences.Editor editor = sharedPrefs.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Shows exactly one of play and pause: pause only when the caller reports playing and the
    * service is on this playlist, so a service playing another playlist shows play here. Buttons
    * are looked up lazily and skipped when the layout lacks them.
    */
   void updatePlayPauseButtons(boolean serviceIsPlaying) {
      boolean currentPlaylist;
      if(serviceIsPlaying) {
         currentPlaylist = this.isServiceOnPlaylist();
         if(currentPlaylist) {
            serviceIsPlaying = true;
         } else {
            serviceIsPlaying = false;
         }
      } else {
         serviceIsPlaying = false;
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(serviceIsPlaying) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(serviceIsPlaying) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   /**
    * True only with a bound cache service, a non-empty URI and an existing file at the path the
    * cache service gives for it.
    */
   boolean isCachedLocally(String uri) {
      return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getCachedFilePath(uri)).exists();
   }

   /**
    * True for a non-null value that differs from lastBadHtml; onPrepareDialog passes a stream URI
    * here, and false skips the metadata fetch.
    */
   boolean hasNewHtml(String html) {
      return html != null && !html.equals(this.lastBadHtml);
   }

   /**
    * Marks position as current, hands the playlist to the service and asks it to play that index
    * through a start intent, binding with the same intent when not bound yet. A list adapter must
    * be set, since the item is read from it; without a service nothing is sent.
    */
   void playTrack(int position) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }

      AudioItem selectedTrack = (AudioItem)this.getListAdapter().getItem(position);
      if(selectedTrack != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.commitPlaylist();
         this.audioService.setAutoPlay(false);
         Intent startServiceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         startServiceIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", position);
         this.startService(startServiceIntent);
         // Clearing the cached title view makes the next updateSeekBar take the title from the
         // service again, since it only sets it while this field is null.
         this.trackTitleView = null;
         if(!this.serviceBound) {
            this.bindRequested = true;
            this.bindService(startServiceIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
         } else {
            this.updateSeekBar();
         }
      }

   }

   // Hands the loaded playlist to the service, keeping the service's current track where it still exists.
   void syncServicePlaylist(Playlist playlist) {
      if(this.audioService != null && playlist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if(servicePlaylist != null) {
            Playlist.prepareComparison();
            // When the service already holds an equal playlist, no index is carried over and only
            // the player state is copied; the check uses the field, which is what callers pass.
            if(!servicePlaylist.equals(this.playlist)) {
               // A service on a different playlist is left untouched: returning here skips
               // setPlaylist and commitPlaylist.
               if(!servicePlaylist.isSamePlaylist(playlist)) {
                  return;
               }

               // Keeps the service's index when its item matches the service's current item;
               // otherwise the current item is searched by item, then by URI, and -1 means not
               // found.
               int index = servicePlaylist.getCurrentIndex();
               if(index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                  AudioItem currentTrack = this.audioService.getCurrentItem();
                  if(currentTrack != null) {
                     index = playlist.indexOf(currentTrack);
                     if(index == -1) {
                        index = playlist.indexOfUri(currentTrack.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               // -1 or an out-of-range index leaves the new playlist's current index as it was.
               if(playlist.isValidIndex(index)) {
                  playlist.setCurrentIndex(index);
               }
            }

            playlist.setPlayerState(this.audioService.getState());
         }

         // With no service playlist the new one is simply handed over and committed.
         this.audioService.setPlaylist(playlist);
         this.audioService.commitPlaylist();
      }
   }

   /**
    * Reuses one Toast, so a new message replaces the shown text instead of queuing another toast.
    */
   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   /**
    * Looks up the total time view on first use and caches it; a layout without it makes this a
    * no-op.
    */
   private void setTotalTimeText(String text) {
      if(this.timeTotalView == null) {
         this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
      }

      if(this.timeTotalView != null) {
         this.timeTotalView.setText(text);
      }

   }

   /**
    * 1, 2 and 4 are the type codes setAsRingtone receives for ringtone, notification and alarm;
    * any other value throws IllegalArgumentException.
    */
   private String getRingtoneTypeLabel(int type) {
      switch(type) {
      case 1:
         return this.getString(R.string.ringtone);
      case 2:
         return this.getString(R.string.notification_sound);
      case 4:
         return this.getString(R.string.alarm_sound);
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }
   }

   final void setCurrentTimeText(String text) {
      if(this.timeCurrentView == null) {
         this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.timeCurrentView != null) {
         this.timeCurrentView.setText(text);
      }

   }

   /**
    * Requests a rebuild of the playlist from the track resource arrays. An empty playlist with the
    * fixed id and the stored modes is put in the manager's static slot before the service starts;
    * the receiver later reads the result from that same slot. The outcome arrives as
    * PLAYLIST_EXPANDED or ERROR, and the receiver hides the spinner started here.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio48748_PlaylistManager.class);
      Playlist playlist = (new PlaylistBuilder(this)).setId("Audio48748/playlist_396730_341420_48748").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
      if(playlist != null) {
         Audio48748_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48748_track_files);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48748_track_titles);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio48748_track_descriptions);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48748_track_types);
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48748_playlist.json");
         intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.updateListAdapter(this.getListView());
      }

   }

   /**
    * Records the text in statusText even when the view is missing, so a later save or receiver
    * check still sees it; the view is looked up lazily.
    */
   final void setTrackTitleText(String text) {
      this.statusText = text;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }

   }

   /**
    * Reads REPEAT_MODE from the AudioActivity preferences, OFF when unset; valueOf throws for a
    * stored name that is no RepeatMode. The playlist, service and OFF fallbacks apply only when no
    * preferences object is returned.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode result = null;
      SharedPreferences sharedPrefs = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if(sharedPrefs != null) {
         String storedRepeatMode = sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
         result = RepeatMode.valueOf(storedRepeatMode);
      }

      if(result == null) {
         if(this.playlist != null) {
            result = this.playlist.getRepeatMode();
         } else if(this.audioService != null) {
            result = this.audioService.getRepeatMode();
         } else {
            result = RepeatMode.OFF;
         }
      }

      return result;
   }

   /**
    * Same lookup for PLAYLIST_MODE, with SEQUENTIAL as the default.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode result = null;
      SharedPreferences sharedPrefs = this.getSharedPreferences("com.briritor.devlancar.barokah354.AudioActivity", Context.MODE_PRIVATE);
      if(sharedPrefs != null) {
         String storedPlaylistMode = sharedPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
         result = PlaylistMode.valueOf(storedPlaylistMode);
      }

      if(result == null) {
         if(this.playlist != null) {
            result = this.playlist.getPlaylistMode();
         } else if(this.audioService != null) {
            result = this.audioService.getPlaylistMode();
         } else {
            result = PlaylistMode.SEQUENTIAL;
         }
      }

      return result;
   }

   /**
    * Stores the first visible row and its top offset, read back by updateListAdapter, plus the
    * playlist's player state and current index. Row 5 scrolled 12 pixels up stores listIndex 5 and
    * listTop -12; with no child laid out the offset is 0.
    */
   private void savePlaybackState() {
      int index = this.getListView().getFirstVisiblePosition();
      View v = this.getListView().getChildAt(0);
      int top = v == null?0:v.getTop();
      SharedPreferences sharedPrefs = this.getPreferences(0);
      if(sharedPrefs != null) {
         SharedPreferences.Editor editor = sharedPrefs.edit();
         if(editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * True only when a service is bound, a playlist exists and isSamePlaylist matches them.
    */
   final boolean isServiceOnPlaylist() {
      return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
   }

   /**
    * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing TelephonyManager counts as a
    * phone.
    */
   private boolean isPhone() {
      TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
      return manager == null || manager.getPhoneType() != 0;
   }

   /**
    * Picks share text in this order: the service's track title in listening_to plus the URI for a
    * remote item, else the local current item via buildTrackLabel, else listening_to with the
    * title from ActionBarHelper. The no_track placeholder counts as no title.
    */
   private Intent createShareIntent() {
      String shareLabel = "";
      if(this.audioService != null && this.audioService.hasTrack()) {
         String nowPlaying = this.audioService.getTrackTitle();
         if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            shareLabel = this.getString(R.string.listening_to, new Object[]{nowPlaying});
         }

         AudioItem item = this.audioService.getCurrentItem();
         if(item != null && item.isRemote()) {
            if(shareLabel.length() > 0) {
               shareLabel = shareLabel + " ";
            }

            shareLabel = shareLabel + item.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         shareLabel = this.buildTrackLabel(this.playlist.getCurrentItem());
      }

      if(shareLabel.length() == 0) {
         shareLabel = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.lastPosition)});
      }

      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareLabel);
      return intent;
   }

   /**
    * With the refresh item present its view becomes the progress layout and no spinner is owed;
    * otherwise refreshInProgress records the request for onCreateOptionsMenu.
    */
   private void showRefreshProgress() {
      if(this.refreshItem != null) {
         this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.refreshInProgress = false;
      } else {
         this.refreshInProgress = true;
      }

   }

   /**
    * Clears both the shown spinner and any owed request.
    */
   final void hideRefreshProgress() {
      if(this.refreshItem != null) {
         this.refreshItem.setActionView((View)null);
      }

      this.refreshInProgress = false;
   }

   /**
    * Finds the seek bar on each call because onStop clears the field. With the service on this
    * playlist and a track, max becomes the duration and progress the position, where -1 shows as 0
    * and "0:00"; while playing, seekUpdateRunnable is posted for one second later. Otherwise the
    * bar is disabled.
    */
   final void updateSeekBar() {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if(this.seekBar != null) {
         if(this.audioService != null && this.isServiceOnPlaylist()) {
            this.seekBar.setEnabled(true);
            if(this.audioService.hasTrack()) {
               this.seekBar.setMax(this.audioService.getDuration());
               if(this.trackTitleView == null) {
                  this.setTrackTitleText(this.audioService.getTrackTitle());
               }

               int currentPos = this.audioService.getPosition();
               int duration;
               if(currentPos != -1) {
                  this.seekBar.setProgress(currentPos);
                  this.setCurrentTimeText(TimeFormat.format(currentPos));
               } else {
                  this.seekBar.setProgress(0);
                  this.setCurrentTimeText("0:00");
               }

               duration = this.audioService.getDuration();
               if(duration != -1) {
                  this.setTotalTimeText(TimeFormat.format(duration));
               } else {
                  this.setTotalTimeText("0:00");
               }

               if(this.audioService.isPlaying()) {
                  this.seekBar.postDelayed(this.seekUpdateRunnable, 1000L);
               }
            } else {
               this.seekBar.setProgress(0);
            }

            // A new SeekListener is attached on each call.
            this.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
         } else {
            this.seekBar.setEnabled(false);
         }
      }

   }

   /**
    * The intent carries only the file name; the playlist to save goes into the manager's static
    * slot before the service starts.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.action.SAVE", null, this, Audio48748_PlaylistManager.class);
      intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", "Audio48748_playlist.json");
      Audio48748_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * ActivityHooks runs before the default back handling.
    */
   public void onBackPressed() {
      ActivityHooks.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Dispatches on the clicked view's id; the local trackIndex first holds that id and, for play,
    * is then reused for the track index.
    */
   public void onClick(View view) {
      if(view != null) {
         int trackIndex = view.getId();
         if(trackIndex == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.commitPlaylist();
               Intent startServiceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               // Play uses the local playlist's current index, 0 without a playlist, and player
               // type 0.
               trackIndex = 0;
               if(this.playlist != null) {
                  trackIndex = this.playlist.getCurrentIndex();
               }

               startServiceIntent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", trackIndex);
               startServiceIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
               this.startService(startServiceIntent);
            }
         } else if(trackIndex == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(trackIndex == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(trackIndex == R.id.prev) {
            // Prev and next go through the service when it is on this playlist; otherwise only the
            // local playlist's cursor moves and the list is redrawn, without starting playback.
            if(this.isServiceOnPlaylist()) {
               this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.previous();
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(trackIndex == R.id.next) {
            if(this.isServiceOnPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.next(AdvanceReason.MANUAL);
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(trackIndex == R.id.indicator_shuffle_box) {
            // Shuffle toggles SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
            // back to OFF, each step with a toast.
            if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(trackIndex == R.id.indicator_repeat_box) {
            RepeatMode mode = this.getRepeatMode();
            switch(mode) {
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
            }
         }
      }

   }

   /**
    * Context menu items use the list position as item id and the action as group id; listOffset
    * turns the position into a playlist index. Groups 1, 2 and 3 map to ringtone types 1, 2 and 4;
    * item id -1 and unknown groups go to the superclass.
    */
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      boolean success = true;
      int trackIndex = menuItem.getItemId();
      if(trackIndex != -1) {
         trackIndex += this.listOffset;
         switch(menuItem.getGroupId()) {
         case 1:
            if(this.ringtoneEnabled) {
               this.setAsRingtone(trackIndex, 1);
            }
            break;
         case 2:
            if(this.notificationSoundEnabled) {
               this.setAsRingtone(trackIndex, 2);
            }
            break;
         case 3:
            if(this.alarmSoundEnabled) {
               this.setAsRingtone(trackIndex, 4);
            }
            break;
         case 4:
            if(this.shareEnabled) {
               Intent intent;
               // Share builds its text from the chosen row's item, not the playing track; an empty
               // label falls back to the title from ActionBarHelper.
               if(this.playlist != null) {
                  AudioItem shareItem = this.playlist.getItem(trackIndex);
                  if(shareItem != null) {
                     String label = this.buildTrackLabel(shareItem);
                     if(label.length() == 0) {
                        label = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.lastPosition)});
                     }

                     intent = new Intent("android.intent.action.SEND");
                     intent.setType("text/plain");
                     intent.putExtra("android.intent.extra.TEXT", label);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  intent = null;
               }

               if(intent != null) {
                  this.startActivity(intent);
               }
            }
            break;
         case 6:
            // The item is stored as pending and the progress dialog is shown; its onPrepareDialog
            // starts the fetch.
            if(this.playlist != null) {
               AudioItem item1 = this.playlist.getItem(trackIndex);
               if(item1 != null) {
                  item1.getType().isLive();
                  this.pendingItem = item1;
                  this.showDialog(DIALOG_GETTING_TRACK_INFO);
               }
            }
            break;
         // Groups 11 and 12 download a cacheable, non-live item with and without autoplay; without
         // a bound cache service the request goes to AudioCacheService as a DOWNLOAD intent.
         case 11:
            if(this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(trackIndex);
               if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLive()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(audioItem.getUri(), false, true);
                  } else {
                     Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", true);
                     this.startService(intent);
                  }
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(trackIndex);
               if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLive()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(audioItem.getUri(), false, false);
                  } else {
                     Intent intent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
                     this.startService(intent);
                  }
               }
            }
            break;
         // Cancelling needs a bound cache service; without one nothing happens.
         case 13:
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem cacheItem = this.playlist.getItem(trackIndex);
               if(cacheItem != null) {
                  this.audioCacheService.cancelDownload(cacheItem.getUri());
               }
            }
            break;
         case 14:
            this.playTrack(trackIndex);
            break;
         case 15:
            this.playTrack(trackIndex);
            break;
         // Groups 16 and 17 pause or stop only when the chosen row is the service's current track
         // on this playlist.
         case 16:
            if(this.audioService != null && this.playlist != null) {
               boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
               if(isCurrent) {
                  this.audioService.commitPlaylist();
                  this.audioService.setAutoPlay(false);
                  this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
               }
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null) {
               boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
               if(isCurrent) {
                  this.audioService.commitPlaylist();
                  this.audioService.setAutoPlay(false);
                  this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
               }
            }
            break;
         // For the current track the service seeks to 0 and, with a bound cache service, the
         // item's cache progress resets to 0; other rows only reset that progress. The list is
         // redrawn only when something changed.
         case 18:
            if(this.audioService != null && this.playlist != null) {
               boolean changed = false;
               boolean isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
               if(isCurrentTrack) {
                  this.audioService.commitPlaylist();
                  this.audioService.setAutoPlay(false);
                  this.audioService.seekTo(0);
                  changed = true;
                  if(this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getTrackUri(trackIndex), 0);
                  }
               } else if(this.audioCacheService != null) {
                  this.audioCacheService.setProgress(this.playlist.getTrackUri(trackIndex), 0);
                  changed = true;
               }

               if(changed) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         // Deletes the cached file through the bound cache service, or through a DELETE intent
         // when it is not bound.
         case 19:
            if(this.playlist != null) {
               AudioItem deleteItem = this.playlist.getItem(trackIndex);
               if(deleteItem != null) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.deleteCachedFile(deleteItem.getUri());
                  } else {
                     Intent deleteIntent = new Intent("com.briritor.devlancar.barokah354.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     deleteIntent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", deleteItem.getUri());
                     this.startService(deleteIntent);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(menuItem);
         }
      } else {
         success = super.onContextItemSelected(menuItem);
      }

      return success;
   }

   /**
    * Builds the controls, restores saved fields and decides how to get the playlist: if the
    * manager is idle, an expandable playlist is loaded from its file and a plain one is built from
    * the resource arrays; if it is busy, its result arrives later through the receiver registered
    * in onStart.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
      if(controlsStub != null) {
         controlsStub.setLayoutResource(R.layout.music_controls);
         // View.NO_ID (-1) lets the inflated controls keep the id from their own layout.
         controlsStub.setInflatedId(-1);
         View controlsInflated = controlsStub.inflate();
         if(controlsInflated == null) {
            controlsStub.setVisibility(View.GONE);
         } else {
            TextView trackTitle = (TextView)controlsInflated.findViewById(R.id.track_title);
            if(trackTitle != null) {
               // parseColor throws IllegalArgumentException on a bad color string; the title then
               // keeps its default color.
               try {
                  trackTitle.setTextColor(ColorParser.parseColor("#f7050d"));
               } catch (IllegalArgumentException e) {
                  // keep the default text color
               }
            }
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
      if(prevButton != null) {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
      if(nextButton != null) {
         nextButton.setOnClickListener(this);
      }

      View shuffleButton = this.findViewById(R.id.indicator_shuffle_box);
      if(shuffleButton != null) {
         shuffleButton.setOnClickListener(this);
      }

      View repeatButton = this.findViewById(R.id.indicator_repeat_box);
      if(repeatButton != null) {
         repeatButton.setOnClickListener(this);
      }

      // Computed once per instance; -1 means not yet set.
      if(this.lastPosition == -1) {
         this.lastPosition = ActionBarHelper.getThemeId(this);
      }

      ActionBar ab = this.getSupportActionBar();
      if(ab != null) {
         ActionBarHelper.setDisplayOptions(ab, false, sButtonGrid.shouldUseHomeAsUp(this, "button_grid"));
         ActionBarHelper.applyTheme(this, ab, this.lastPosition);
      }

      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if(this.backgroundImage != null) {
         ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio48748_background_image);
      }

      View frosting = this.findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean gettingTrackInfo = false;
      // Only fields are restored here; the list scroll state comes back through
      // onRestoreInstanceState and onResume.
      if(savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
         String debugMessage = "got mLastBad7Html: " + this.lastBadHtml;
         this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if(this.pendingItem != null) {
            gettingTrackInfo = true;
         }

         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitleText(this.statusText);
         }

         this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      this.needsLoadPlaylistSync = false;
      if(!Audio48748_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48748_track_types, R.array.Audio48748_track_files);
         if(this.playlistExpandable) {
            this.needRefreshAction = true;
            // Zero max age when track info is on screen or being fetched, otherwise 86400000 ms,
            // one day.
            long maxAge = this.showingTrackInfo || gettingTrackInfo?0L:86400000L;
            this.loadPlaylist(maxAge);
         } else {
            this.playlist = (new PlaylistBuilder(this)).setId("Audio48748/playlist_396730_341420_48748").setTracks(this, R.array.Audio48748_track_files, R.array.Audio48748_track_titles, R.array.Audio48748_track_descriptions, R.array.Audio48748_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
            this.updateListAdapter(listView);
         }
      } else {
         // On a fresh start while the manager is busy the expandable flag is computed here; after
         // recreation it comes from the saved state.
         if(savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio48748_track_types, R.array.Audio48748_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }

         if(Audio48748_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
      this.setVolumeControlStream(3);
      ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      ScreenHelper.setup(this);
      Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if(display != null) {
         this.displayRotation = display.getRotation();
      }

   }

   /**
    * Item ids are raw list positions, turned into playlist indexes by adding listOffset here and
    * again in onContextItemSelected. Nothing is added for an invalid index; the info entry needs a
    * non-null item and the ringtone entry a phone.
    */
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int trackIndex = info.position + this.listOffset;
      if(this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
         AudioItem item = this.playlist.getItem(trackIndex);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneEnabled && this.isPhone()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationSoundEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmSoundEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * The track info view is kept in a field so onPrepareDialog can fill it and onSaveInstanceState
    * can read its scroll position.
    */
   protected Dialog onCreateDialog(int id) {
      switch(id) {
      case DIALOG_ABOUT:
         return AboutDialog.createAboutDialog(this);
      case DIALOG_TRACK_INFO:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         return (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this)).setOnCancelListener(new CancelFlagListener(this)).create();
      case DIALOG_GETTING_TRACK_INFO:
         ProgressDialog dlg = new ProgressDialog(this);
         dlg.setMessage(this.getString(R.string.getting_track_info));
         dlg.setIndeterminate(true);
         dlg.setOnCancelListener(new CancelTaskOnCancelListener(this));
         return dlg;
      default:
         return super.onCreateDialog(id);
      }
   }

   /**
    * The share intent is built when the menu is created, so the share provider holds the text of
    * that moment. The refresh item is kept only when needRefreshAction is set, and a spinner owed
    * from earlier is shown then.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if(this.shareMenuEnabled) {
         MenuItem itemShare = menu.findItem(R.id.share);
         if(itemShare != null) {
        	 ShareActionProvider shareAction = (ShareActionProvider)itemShare.getActionProvider();
            if(shareAction != null) {
               shareAction.setShareHistoryFileName("share_history.xml");
               shareAction.setShareIntent(this.createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      if(this.needRefreshAction) {
         this.refreshItem = menu.findItem(R.id.refresh);
         if(this.refreshInProgress) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels a running info task, drops the service reference and detaches the background image's
    * drawables.
    */
   protected void onDestroy() {
      ActivityHooks.onDestroy(this);
      super.onDestroy();
      AudioService service = this.audioService;
      if(this.infoTask != null) {
         this.infoTask.cancel(true);
         this.infoTask = null;
      }

      this.pendingItem = null;
      this.audioService = null;
      if(this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }

   }

   /**
    * Negative indexes are ignored; any other goes to playTrack.
    */
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      int trackIndex = position + this.listOffset;
      if(trackIndex >= 0) {
         this.playTrack(trackIndex);
      }

      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Items left unhandled go to ActionBarHelper and then the superclass. The shuffle items change
    * the mode but still count as unhandled, and the repeat items act only when a playlist exists.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      switch(item.getItemId()) {
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }
         break;
      case R.id.refresh:
         this.savePlaybackState();
         this.expandPlaylist();
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         break;
      case R.id.shuffle_mode_on:
         this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
            break;
         }
         handled = false;
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            break;
         }
         handled = false;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            break;
         }
         handled = false;
         break;
      case R.id.goto_current_track:
         if(this.playlist != null) {
            AudioService currentTrack = this.audioService;
         }

         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         break;
      default:
         handled = false;
      }

      if(!handled && !ActionBarHelper.handleMenuItem(this, item)) {
         handled = super.onOptionsItemSelected(item);
      } else {
         handled = true;
      }

      return handled;
   }

   /**
    * Saves list position and playback details on each pause, before onStop runs.
    */
   protected void onPause() {
      ActivityHooks.onPause(this);
      super.onPause();
      this.savePlaybackState();
      this.stateSaved = false;
   }

   /**
    * For the info dialog each section is shown only when its text is non-empty. For the progress
    * dialog the fetch starts here: a live stream whose URI matches lastBadHtml gets empty metadata
    * at once, other live streams fetch from their URI, and stored items read an asset descriptor
    * or a file path.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == DIALOG_TRACK_INFO) {
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                  }
               }
            } else {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == DIALOG_GETTING_TRACK_INFO) {
         AudioItem item = this.pendingItem;
         if(item != null) {
            if(item.getType().isLive()) {
               if(this.hasNewHtml(item.getUri())) {
                  this.pendingItem = item;
                  AudioItemCallback streamListener = new AudioItemCallback(this, item);
                  MetadataFetchTask fetchTask = new MetadataFetchTask(streamListener);
                  this.infoTask = fetchTask;
                  fetchTask.execute(new String[]{item.getUri()});
               } else {
                  this.postTrackInfo(item, TrackMetadata2.empty());
               }
            } else {
               this.pendingItem = item;
               TrackInfoListener listener = new TrackInfoListener(this, item);
               if(item.isAsset()) {
                  MetadataRetrieverTask retrieverTask = new MetadataRetrieverTask(listener);
                  this.infoTask = retrieverTask;

                  try {
                     String uri = item.getUri();
                     // Assets are opened under the playlist folder when one is set: folder "audio"
                     // and URI "a.mp3" give "audio/a.mp3".
                     String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                     String path = uri;
                     if(folder != null && !"".equals(folder)) {
                        path = folder + "/" + uri;
                     }

                     AssetFileDescriptor afd = this.getAssets().openFd(path);
                     retrieverTask.execute(new AssetFileDescriptor[]{afd});
                  } catch (IOException e) {
                     e.printStackTrace();
                     this.infoTask = null;
                     this.pendingItem = null;
                     if(this.handler != null) {
                        this.handler.post(new ShowTrackInfoRunnable(this, item));
                     }
                  }
               } else {
                  FileTask fileTask = new FileTask(listener);
                  this.infoTask = fileTask;
                  fileTask.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.handler != null) {
            this.handler.post(new UnableToGetInfoRunnable2(this));
         }
      }

   }

   /**
    * Checks the submenu entries that match the stored shuffle and repeat modes; the repeat-off id
    * is the fallback.
    */
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if(shuffleItem != null) {
    	  SubMenu shuffleMenuItem = shuffleItem.getSubMenu();
         if(shuffleMenuItem != null) {
            PlaylistMode mode = this.getPlaylistMode();
            MenuItem selectedItem = shuffleMenuItem.findItem(mode == PlaylistMode.SEQUENTIAL?R.id.shuffle_mode_off:R.id.shuffle_mode_on);
            if(selectedItem != null) {
               selectedItem.setChecked(true);
            }
         }
      }

      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if(repeatItem != null) {
         SubMenu repeatMenuItem = repeatItem.getSubMenu();
         if(repeatMenuItem != null) {
            RepeatMode mode1 = this.getRepeatMode();
            int selectedId = R.id.repeat_mode_off;
            switch(mode1) {
            case OFF:
               selectedId = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               selectedId = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               selectedId = R.id.repeat_mode_all;
            }

            MenuItem selectedItem1 = repeatMenuItem.findItem(selectedId);
            if(selectedItem1 != null) {
               selectedItem1.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only for expandable playlists: an EXPANDED status rebuilds from resources, SAVED reloads the
    * file with a one-day max age, other statuses change nothing.
    */
   protected void onRestart() {
      super.onRestart();
      if(this.playlistExpandable) {
         ActivityHooks.onRestart();
         PlaylistStatus status = Audio48748_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Held until onResume, where the list view applies it.
      this.listState = savedInstanceState.getParcelable("listState");
   }

   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      ActivityHooks.onResume(this);
   }

   /**
    * stateSaved is set here and cleared in onPause.
    */
   public Object onRetainNonConfigurationInstance() {
      this.stateSaved = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Writes the keys onCreate reads back; LastBad7Html is the key spelling both sides use. The
    * info dialog's scroll offset is captured only while it is showing.
    */
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if(this.pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", this.pendingItem);
      }

      outState.putString("LastBad7Html", this.lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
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
    * Binds to AudioService with the START action unless a bind is done or requested, then
    * registers the three receivers; each is created only while its field is null, so a repeated
    * onStart registers it once. updateSeekBar then shows what the service reports.
    */
   protected void onStart() {
      super.onStart();
      ActivityHooks.onStart(this);
      ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.lastPosition);
      // Refreshed on every start from PodcastPreferences.
      this.playerType = PodcastPreferences.getPlayerType(this);
      if(!this.serviceBound && !this.bindRequested) {
         this.bindRequested = true;
         Intent bindIntent = new Intent("com.briritor.devlancar.barokah354.audio.action.START", null, this, AudioService.class);
         bindIntent.putExtra("com.briritor.devlancar.barokah354.extra.PLAYER_TYPE", 0);
         this.bindService(bindIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      if(this.audioServiceReceiver == null) {
         IntentFilter intent = new IntentFilter("com.briritor.devlancar.barokah354.broadcast.STATE_CHANGED");
         intent.addAction("com.briritor.devlancar.barokah354.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intent.addAction("com.briritor.devlancar.barokah354.broadcast.POSITION_CHANGED");
         intent.addAction("com.briritor.devlancar.barokah354.broadcast.TRACK_CHANGED");
         intent.addAction("com.briritor.devlancar.barokah354.broadcast.ERROR");
         intent.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Audio48748$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, intent);
         }
      }

      if(this.setRingtoneReceiver == null) {
         IntentFilter intent1 = new IntentFilter("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET");
         intent1.addAction("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR");
         intent1.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Audio48748$SetRingtoneReceiver(this);
         if(this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, intent1);
         }
      }

      if(this.playlistManagerReceiver == null) {
         IntentFilter intent2 = new IntentFilter("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intent2.addAction("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intent2.addAction("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intent2.addAction("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intent2.addAction("com.briritor.devlancar.barokah354.Audio48748.PlaylistManager.broadcast.ERROR");
         intent2.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Audio48748$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, intent2);
         }
      }

      this.updateSeekBar();
   }

   /**
    * Mirrors onStart: saves an expandable playlist unless the manager is already saving or
    * expanding, unbinds, unregisters each receiver and nulls its field so onStart registers a
    * fresh one. The cached title and seek bar views are dropped so they are looked up again.
    */
   protected void onStop() {
      super.onStop();
      if(this.playlistExpandable && !Audio48748_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.expandTask != null) {
         this.expandTask.cancel(true);
         this.expandTask = null;
      }

      if(this.serviceBound || this.bindRequested) {
         this.unbindService(this.audioServiceConnection);
         this.serviceBound = false;
         this.bindRequested = false;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      ActivityHooks.onStop(this);
   }

   protected void onUserLeaveHint() {
      AudioService service = this.audioService;
   }
}
