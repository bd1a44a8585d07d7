/*
 * Takes LOAD, EXPAND and SAVE intents through the IntentService worker thread in turn and
 * announces each result by broadcast, with the filename, playlist id or status name as extras. A
 * static field holds the working playlist: successful LOAD and EXPAND replace it, and EXPAND and
 * SAVE take it as input, so one must be loaded or set first. setStatus is the single path for
 * status changes, updating an in-memory field used by broadcasts and onDestroy and a shared-prefs
 * entry read by the static query methods. CANCEL is handled on the main thread in onStartCommand,
 * reaching running work through volatile fields.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that loads and saves playlists as a background task.
 */
public class Audio48790_PlaylistManager extends IntentService {
    /**
     * The string given to super becomes the name of the IntentService worker thread.
     */
    public Audio48790_PlaylistManager() {
        super("Audio48790_PlaylistManager");
    }

    // Playlist shared by all instances of the service.
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Other components call this to set the input for a later EXPAND or SAVE; successful LOAD and
     * EXPAND overwrite the same field.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // File used to load or save the current playlist.
    private volatile PlaylistFile playlistFile;

    // Playlist builder, kept so that the expansion can be cancelled.
    private volatile PlaylistExpander expander;

    // Cancel flag and status of the background work.
    private volatile boolean cancelled;
    /**
     * Holds UNKNOWN until the first setStatus; broadcastError and onDestroy use this field, and
     * the static helpers use the prefs copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Read the status saved to shared prefs.
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when prefs are missing or have no STATUS key; a stored string that
        // matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This prefs name has to match the one in setStatus, otherwise readers only ever see
        // UNKNOWN.
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    // Shut down a running thread.
    @Override
    public void onDestroy() {
        // Cancel a running load, but let a save finish.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = CancelState.CANCELLED;
        }
        // Cancel a running expansion.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        // The superclass quits the worker looper here, after the cancel marks above are set.
        super.onDestroy();
    }

    // Load a playlist from disk
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Put in the field before reading begins so a CANCEL or onDestroy marks the reader that is
        // actually running.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Check the age of the playlist data and return it if fresh.
                long now = System.currentTimeMillis();
                // The time was taken before the read, so age counts from the start of the request
                // rather than from when a slow read ends.
                playlistFile.read(this, filename);
                // A cancelled file sets no status here and returns null, so the caller's LOADING
                // status stands. A corrupt file sets ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // A limit of zero or less skips the age test. Example: limit 86,400,000 ms and
                    // a timestamp 90,000,000 ms ago give an age over the limit, so STALE is set
                    // and null returned; a timestamp ahead of now gives a negative age and is also
                    // STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        // Conversion to a Playlist happens only for fresh data.
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfex) {
                // This catch must precede the IOException one because FileNotFoundException is its
                // subclass; reversed, the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);    // File I/O error.
            }
        }
        // Null means stale, missing, failed or cancelled; onHandleIntent checks the cancel flags
        // first and, if none is set, sends the status field in PLAYLIST_NOT_LOADED.
        return playlist;
    }

    // Save a playlist to disk
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        // Invalid input fails before any file access, and because success stays false it still
        // ends in the error broadcast below.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
        } else {
            // Setting SAVING before the write keeps onDestroy from marking this write cancelled.
            setStatus(PlaylistStatus.SAVING);
            // The writer replaces any earlier reader in the field, so a CANCEL during the write
            // marks this object.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                success = true;
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);     // File I/O error.
            }
        }
        // Both branches broadcast; a failed save reports the ERROR_SAVING status set above.
        if (success) {
            // Announce that the playlist is saved.
            Intent successIntent = new Intent();
            successIntent.setAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_SAVED");
            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
            successIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(successIntent);
        } else {
            // A null filename is passed through and broadcastError simply omits that extra.
            broadcastError(filename, null);
        }
    }

    // Update the status and save it to shared prefs.
    private void setStatus(PlaylistStatus status) {
        // The field is updated first so broadcasts and onDestroy see the new status even when
        // prefs are unavailable.
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString("STATUS", status.name());
                // commit is synchronous, so readStatus called after setStatus returns sees the new
                // value.
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra is the current field, so setStatus must come before this call; filename and
     * id are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.ERROR");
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

    // Is the PlaylistManager processing an EXPAND operation?
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Uses the stored copy so any context can ask without a service instance, but the answer
        // is only the last value setStatus wrote, possibly from finished work.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    // Is the PlaylistManager processing a LOAD or EXPAND operation?
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    // Is the PlaylistManager processing a SAVE or EXPAND operation?
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Called on the worker thread with one intent at a time, so load, expand and save work
        // never overlaps in one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
                // When the extra is missing the limit is 86,400,000 ms, which is 24 hours.
                final long maxAgeMillis =
                    intent.getLongExtra(
                        "com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L
                    );

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancel flags are checked before the result, so they win even when a playlist
                    // was returned; the expander here may remain from an earlier EXPAND in this
                    // instance.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Announce that the playlist is loaded.
                        if (playlist != null) {
                            Intent successIntent = new Intent();
                            successIntent.setAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so receivers reading getCurrentPlaylist get
                            // the loaded playlist; the status remains FRESH from loadPlaylist.
                            currentPlaylist = playlist;
                            successIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(successIntent);
                        }
                    } else {
                        Intent not2Loaded = new Intent();
                        not2Loaded.setAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        not2Loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // This STATUS is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        not2Loaded.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
                        not2Loaded.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(not2Loaded);
                    }
                }
            } else if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist source = currentPlaylist;
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Retain the playlist id in case of error.
                    String id = source.getId();

                    // Extract extras.
                    final int filesId =
                            intent.getIntExtra(
                                "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID",
                                0);
                    // All four resource ids default to 0 when their extras are absent; they select
                    // the string arrays read below.
                    final int titlesId =
                            intent.getIntExtra(
                                "com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID",
                                0);
                    final int descriptionsId =
                            intent.getIntExtra(
                                "com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                0);
                    final int trackTypesId =
                            intent.getIntExtra(
                                "com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                0);
                    final String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename is not equal to the empty string, so saving may still be
                    // requested; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = true;
                    }

                    // Expand the playlist.
                    Playlist playlist = null;
                    // If this instance already handled a CANCEL, expansion stops here before a
                    // builder is made and returns with currentPlaylist unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Expand the playlist with a builder.
                            expander = new PlaylistExpander(source.getId(), source.getName());
                            if (expander != null) {
                                // The expander is already in its field, so a cancel arriving
                                // during these reads or the build reaches it.
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);

                                // The result copies the source's id, name, owner, source and both
                                // modes and adds tracks from the four arrays; the source playlist
                                // is only read, not passed in.
                                playlist = expander.setOwner(source.getOwner())
                                    .setSource(source.getSource())
                                    .setPlaylistMode(source.getPlaylistMode())
                                    .setRepeatMode(source.getRepeatMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    // Broadcast the result.
                    if (expander != null && expander.isCancelled()) {
                        // Tested before the result so a build cancelled part way reports
                        // CANCELLED_EXPANDING with the retained id even if a playlist came back.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        // Broadcast post-expansion status and new playlist.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Announce the expanded playlist.
                        if (playlist != null) {
                            Intent successIntent = new Intent();
                            successIntent.setAction("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, since the broadcast carries only the
                            // id and receivers get the playlist from getCurrentPlaylist.
                            currentPlaylist = playlist;
                            successIntent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(successIntent);
                        }

                        // Save after expanding?
                        if (saveAfterExpanding) {
                            // Happens after the expand broadcast, so receivers see
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an error; status moves
                            // EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when getResources gave null or build produced no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
            } else if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again for valid input, or ERROR_SAVING if
                // currentPlaylist is null.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent joins the queue, so a cancel can reach work
        // already running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.briritor.devlancar.barokah354.Audio48790.PlaylistManager.action.CANCEL".equals(action)) {
                // The only assignment of this flag, always to true; nothing here resets it, so
                // later LOAD or EXPAND intents in this instance still see it.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which applies its own cancel checks as
                // well.
                stopSelf();
            }
        }
        // super still queues the CANCEL intent, and onHandleIntent takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }

}
