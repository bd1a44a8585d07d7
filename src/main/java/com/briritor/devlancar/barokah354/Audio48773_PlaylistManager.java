/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome through a broadcast whose action names the result. Every
 * step writes a PlaylistStatus both to a field and to a private preferences file, so the static
 * status queries can answer from any component while the service runs or after it stops. A loaded
 * or expanded playlist is kept in a static field shared by all instances, and EXPAND and SAVE read
 * it, so a LOAD or a call to setCurrentPlaylist must come first. Cancel intents are handled in
 * onStartCommand on the main thread, which flags the service and cancels the active file store or
 * expander; onDestroy does the same unless a save is under way.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio48773_PlaylistManager extends IntentService {

    /**
     * The status is stored here under PREF_STATUS as the enum constant's name, so other components
     * can read it with getStatus without binding to the service.
     */
    private static final String PREFERENCES_FILE = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Action strings include the class-specific segment, so each manager class answers only its
     * own requests, while the EXTRA_ keys below do not carry it.
     */
    private static final String ACTION_LOAD = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts; the error one carries EXTRA_STATUS naming the step that failed or was
     * cancelled, plus the filename or playlist id when known.
     */
    private static final String ACTION_BROADCAST_ERROR = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.briritor.devlancar.barokah354.Audio48773.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_FILENAME = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_FILE_AGE = "com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Default freshness limit for LOAD: 24 × 60 × 60 × 1000 = 86400000 ms, one day.
     */
    private static final long MAX_PLAYLIST_FILE_AGE_MILLISECS = 86400000L;

    /**
     * These volatile fields are written on the worker thread in onHandleIntent and read on the
     * main thread in onStartCommand and onDestroy, which is how a cancel reaches a job already
     * running.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistFile playlistStore;
    /**
     * Set once a cancel arrives; nothing in this class clears it, so every later LOAD or EXPAND
     * handled by this instance reports a cancelled result.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any single service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audio48773_PlaylistManager() {
        super("Audio48773_PlaylistManager");
    }


    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored name is turned back with valueOf,
     * which throws IllegalArgumentException if it matches no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            String statusName = settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * True while a job that ends by replacing the current playlist is in progress, judged from the
     * last persisted status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True while the current playlist is being written, or being expanded and possibly saved
     * afterwards.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return Audio48773_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio48773_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Updates the in-memory field first, then commits synchronously so a getStatus call from
     * another component sees the new value once this returns; broadcastError and the NOT_LOADED
     * broadcast read the field, so the status must be set before they run.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString(PREF_STATUS, status.name());
                settingsEditor.commit();
            }
        }
    }

    /**
     * Null arguments are left out of the intent, so receivers should treat a missing filename or
     * id as unknown rather than empty.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns a playlist only when the file loaded and is fresh enough; otherwise it returns null
     * and the status holds the reason. A store that reports cancelled leaves the status unchanged;
     * one that reports failed sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxFileAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // The clock is read before the file, so time spent reading does not count toward
                // the file's age.
                final long now = System.currentTimeMillis();
                playlistStore.read(this, filename);
                if (! playlistStore.isCancelled() && ! playlistStore.isFailed()) {
                    // Age is measured from the timestamp the store read out of the file.
                    long fileAge = now - playlistStore.timestamp;
                    // A maxFileAge of zero or less turns the check off, and toPlaylist runs only
                    // when the file passes. A negative age, meaning a timestamp ahead of the
                    // clock, counts as stale. With the one-day default, a timestamp 90000000 ms
                    // old gives 90000000 > 86400000, so STALE and null; one 1000 ms in the future
                    // gives -1000, also STALE.
                    if (maxFileAge > 0 && (fileAge < 0 || fileAge > maxFileAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than an error; this catch must
                // stay before the IOException one because FileNotFoundException is a subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, as when nothing has been loaded, or a null or empty filename fails at
        // once with ERROR_SAVING; broadcastError omits a null filename.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the write starts so onDestroy sees it and leaves the running write
        // uncancelled.
        setStatus(PlaylistStatus.SAVING);
        playlistStore = new PlaylistFile(playlist);
        if (playlistStore == null) {
            return;
        }
        try {
            playlistStore.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // On success the broadcast carries only the filename that was written.
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store still pending or running is marked cancelled unless a save is in progress, so a
        // write under way may finish; the expander is cancelled regardless.
        if (status != PlaylistStatus.SAVING && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = CancelState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order, so a
        // LOAD queued before an EXPAND finishes first and fills the current playlist.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any work so isLoadingOrExpanding is true for the
                // whole job.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than one day count as stale; passing 0 or a
                // negative value accepts any age.
                final long maxFileAge = intent.getLongExtra(EXTRA_MAX_FILE_AGE, MAX_PLAYLIST_FILE_AGE_MILLISECS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxFileAge);
                    // Cancellation wins over a result: even if loadPlaylist returned a playlist, a
                    // cancel seen by the flag, the store or the expander gives CANCELLED_LOADING
                    // and the playlist never becomes current.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the shared current playlist, and it
                            // is set before the broadcast goes out.
                            Audio48773_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // The status extra carries what loadPlaylist left, such as STALE or
                        // NOT_FOUND, so receivers can tell why nothing was loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on the shared current playlist; with none set it ends in
                // ERROR_EXPANDING and an error broadcast with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio48773_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    // The id is captured before expansion so error broadcasts can name the
                    // playlist even after the local variable is replaced or set to null.
                    String playlistId = playlist.getId();
                    // Missing resource ids default to 0, which matches no resource, so
                    // getStringArray below would throw Resources.NotFoundException; callers must
                    // pass all four ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(filename) is false for a null filename, so a null name with the
                    // flag set still reaches savePlaylist, which then ends in ERROR_SAVING.
                    final boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this job started stops it before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The result keeps the original id, name, owner, source and modes,
                                // and appends the tracks from the four resource
                                // arrays.
                                playlist = playlistExpander
                                        .setOwner(playlist.getOwner())
                                        .setSource(playlist.getSource())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build()
                                ;
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }

                    // The expander's own cancel state is checked after build, so a cancel that
                    // lands during expansion gives CANCELLED_EXPANDING instead of EXPANDED.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so a receiver reacting to EXPANDED already sees it through
                            // getCurrentPlaylist.
                            Audio48773_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast on the same thread, so the
                        // status moves on to SAVED or ERROR_SAVING and a separate saved or error
                        // broadcast follows.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves the shared current playlist; savePlaylist sets SAVING again and rejects a
                // null playlist or filename. The cancelled flag is not consulted here.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio48773_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // cancel requests take effect at once instead of waiting in the work queue
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Marks the whole instance as cancelled and signals whichever store or expander
                // the worker holds now; unlike onDestroy, a store that is saving is cancelled too.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = CancelState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf() without a start id asks the service to stop even with intents still
                // queued, which leads to onDestroy.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
