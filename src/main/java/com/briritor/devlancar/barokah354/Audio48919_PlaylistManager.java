/*
 * Handles playlist load, expand and save requests sequentially on an IntentService worker thread
 * and announces each result with a broadcast. Intents reach onStartCommand on the main thread
 * before they are queued, so CANCEL can raise the volatile cancelled flag and stop the active file
 * handler or expander mid-request. LOAD reads a file into the static currentPlaylist. EXPAND fills
 * that playlist with tracks from string-array resources, and SAVE writes it, so both depend on an
 * earlier LOAD, EXPAND or setCurrentPlaylist. updateStatus records each state change in private
 * shared preferences, and the static helpers read it back from any context.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous Intent requests in
 * a service on a separate handler thread.
 */
public class Audio48919_PlaylistManager extends IntentService {
  /**
   * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
   * hence volatile.
   */
  private volatile        PlaylistFile      fileHandler;
  /**
   * Kept in a field so that a cancellation on the main thread can reach the running builder.
   */
  private volatile        PlaylistExpander  expander;
  /**
   * Mirrors the last persisted status; every broadcast's STATUS extra is taken from it, so
   * updateStatus must come before broadcasting.
   */
  private volatile        PlaylistStatus    status        = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL in onStartCommand and never reset, so it stays in force for the rest of
   * this instance's requests.
   */
  private volatile        boolean           cancelled;
  /**
   * Static so it survives the service stopping and is shared through getCurrentPlaylist and
   * setCurrentPlaylist.
   */
  private static          Playlist          currentPlaylist;

  public Audio48919_PlaylistManager() {
    super("Audio48919_PlaylistManager");
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Yields a playlist only for a successful, fresh read. Every other path returns null, with
   * STALE, NOT_FOUND or ERROR_LOADING left in status for the caller's PLAYLIST_NOT_LOADED
   * broadcast.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist        playlist  = null;

    fileHandler = new PlaylistFile();
    if (fileHandler != null) {
      try {
        // Captured before reading, so read time does not add to the age.
        long          now       = System.currentTimeMillis();

        fileHandler.read(this, filename);
        if (!fileHandler.isCancelled() && !fileHandler.isFailed()) {
          // Example with the one-day default of 86,400,000 ms: an age of 100,000,000 ms is STALE,
          // and so is any negative age caused by a future timestamp.
          long        fileAge   = now - fileHandler.timestamp;

          // a non-positive maximum age means the file never goes stale
          if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
            updateStatus(PlaylistStatus.STALE);
          } else {
            playlist = fileHandler.toPlaylist(this);
            updateStatus(PlaylistStatus.FRESH);
          }
        } else if (!fileHandler.isCancelled()) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        // Must precede the IOException catch, because FileNotFoundException is a subclass of
        // IOException and would otherwise be reported as ERROR_LOADING.
        updateStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Gives UNKNOWN until updateStatus has stored a value. valueOf throws IllegalArgumentException
   * if the stored string matches no constant.
   */
  static PlaylistStatus getStatus(ContextWrapper cw) {
    PlaylistStatus        status  = PlaylistStatus.UNKNOWN;
    SharedPreferences     prefs   = cw.getSharedPreferences(
                                        "com.briritor.devlancar.barokah354.Audio48919.PlaylistManager",
                                        Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", status.name()));
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Invalid input (a null playlist or a null or empty filename) gives ERROR_SAVING plus an ERROR
   * broadcast. A successful write broadcasts PLAYLIST_SAVED with the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null ||
        filename == null ||
        "".equals(filename)) {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      updateStatus(PlaylistStatus.SAVING);
      fileHandler = new PlaylistFile(playlist);
      if (fileHandler != null) {
        try {
          fileHandler.write(this, filename);
          // Set only after write returns without throwing.
          updateStatus(PlaylistStatus.SAVED);

          Intent          loadedIntent  = new Intent();

          loadedIntent.setAction("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.broadcast.PLAYLIST_SAVED");
          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          loadedIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(loadedIntent);
        } catch (IOException e) {
          e.printStackTrace();
          updateStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Uses a synchronous commit, so the stored status is current as soon as this returns.
   */
  private void updateStatus(PlaylistStatus newStatus) {
    status = newStatus;

    SharedPreferences   prefs     = getSharedPreferences(
                                        "com.briritor.devlancar.barokah354.Audio48919.PlaylistManager",
                                        Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor    editor  = prefs.edit();

      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Adds FILENAME and PLAYLIST_ID only when they are non-null, so receivers cannot rely on either.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent            errorIntent   = new Intent();

    errorIntent.setAction("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      errorIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(errorIntent);
  }

  static boolean isExpanding(ContextWrapper cw) {
    return getStatus(cw) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    PlaylistStatus        status  = getStatus(cw);

    return status == PlaylistStatus.LOADING ||
           status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper cw) {
    PlaylistStatus        status  = getStatus(cw);

    return status == PlaylistStatus.SAVING ||
           status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A running save is allowed to finish; an unfinished read is marked cancelled.
    if (status != PlaylistStatus.SAVING &&
        fileHandler != null &&
        (fileHandler.isRunning() || fileHandler.isPending())) {
      fileHandler.state = CancelState.CANCELLED;
    }
    if (expander != null &&
        (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.action.LOAD".equals(action)) {
        updateStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
        // The default is 86,400,000 ms, one day. A value of zero or less disables staleness in
        // loadPlaylist.
        final long maxAge = intent.getLongExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                86400000L);
        if (filename == null ||
            "".equals(filename)) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAge);

          // A CANCEL received during the read discards any result and reports CANCELLED_LOADING
          // instead.
          if (cancelled ||
              fileHandler != null && fileHandler.isCancelled() ||
              expander != null && expander.isCancelled()) {
            updateStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            if (playlist == null) {
              Intent          notLoadedIntent = new Intent();

              notLoadedIntent.setAction("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              notLoadedIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
              notLoadedIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(notLoadedIntent);
            } else {
              if (playlist != null) {
                Intent          loadedIntent  = new Intent();

                loadedIntent.setAction("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Set before sending, so receivers reading getCurrentPlaylist get this playlist.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(loadedIntent);
              }
            }
          }
        }
      } else if ("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.action.EXPAND".equals(action)) {
        updateStatus(PlaylistStatus.EXPANDING);

        // Without a playlist set earlier, the request falls through to ERROR_EXPANDING, and the
        // ERROR broadcast has no filename or id.
        final Playlist emptyPlaylist =
                          currentPlaylist;

        if (emptyPlaylist != null) {
          final String emptyPlaylistId =
                        emptyPlaylist.getId();
          // An absent id extra becomes 0, which is never a valid resource, so getStringArray
          // throws Resources.NotFoundException.
          final int            filesResId =
                        intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", 0);
          final int            titlesResId =
                                  intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int            descriptionsResId =
                                  intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int            trackTypesResId =
                                  intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String         filename =
                                  intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
          // A null filename is not equal to the empty string, so the flag alone decides, and
          // savePlaylist then fails with ERROR_SAVING.
          final boolean        saveAfterExpanding =
                                  (!"".equals(filename)) && intent.getBooleanExtra(
                                    "com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);

          Playlist              playlist  = null;

          // Lets a CANCEL that arrived while this intent was still queued skip all resource and
          // build work.
          if (cancelled) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, emptyPlaylist.getId());
            return;
          } else if (emptyPlaylist != null) {
            Resources             resources =
                                      getResources();

            if (resources != null) {
              // Assigned before building, so onStartCommand or onDestroy can cancel it mid-build.
              expander = new PlaylistExpander(emptyPlaylist.getId(),
                                              emptyPlaylist.getName());
              if (expander != null) {
                String[]              files;
                String[]              titles;
                String[]              descriptions;
                String[]              trackTypes;

                files = resources.getStringArray(filesResId);
                titles = resources.getStringArray(titlesResId);
                descriptions = resources.getStringArray(descriptionsResId);
                trackTypes = resources.getStringArray(trackTypesResId);

                playlist = expander.setOwner(emptyPlaylist.getOwner())
                                      .setSource(emptyPlaylist.getSource())
                                      .setPlaylistMode(emptyPlaylist.getPlaylistMode())
                                      .setRepeatMode(emptyPlaylist.getRepeatMode())
                                      .addTracks(files, titles, descriptions, trackTypes)
                                      .build();
              }
            }
          }

          // Cancellation outranks the build result.
          if (expander != null && expander.isCancelled()) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, emptyPlaylistId);
          } else if (playlist == null) {
            updateStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, emptyPlaylistId);
          } else {
            // The save, when requested, happens after the PLAYLIST_EXPANDED broadcast, so its
            // status follows EXPANDED.
            updateStatus(PlaylistStatus.EXPANDED);
            if (playlist != null) {
              Intent          expandedIntent = new Intent();

              expandedIntent.setAction("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

              currentPlaylist = playlist;
              expandedIntent.putExtra(
                                "com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.getId());
              sendBroadcast(expandedIntent);
            }

            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          }
        } else {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.action.SAVE".equals(action)) {
        // Saves the current playlist. With none set, savePlaylist ends in ERROR_SAVING.
        updateStatus(PlaylistStatus.SAVING);

        final Playlist        playlist  = currentPlaylist;
        final String          filename  =
                                  intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");

        savePlaylist(playlist, filename);
      } else if ("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.action.CANCEL".equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * Because this runs on the main thread ahead of the queue, a CANCEL takes effect while
   * onHandleIntent is still processing another request.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String            action    = intent.getAction();

      if ("com.briritor.devlancar.barokah354.Audio48919.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (fileHandler != null) {
          fileHandler.state = CancelState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // super still queues the CANCEL intent afterwards, and onHandleIntent ignores it.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
