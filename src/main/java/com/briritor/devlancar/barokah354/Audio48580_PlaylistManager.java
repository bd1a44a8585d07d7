/*
 * Handles playlist requests as an IntentService: load reads a playlist file and checks its age,
 * expand rebuilds the current playlist with tracks from string-array resources, and save writes
 * the current playlist to a file. onStartCommand sees each intent first, on the main thread, and
 * acts on cancel at once, while the other actions wait in a queue for onHandleIntent on the worker
 * thread. The resulting playlist lives in a static field read through getPlaylist. Each status
 * change goes through setStatus, which persists it in private SharedPreferences for readStatus and
 * the is... helpers, and outcomes go out as broadcasts.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio48580_PlaylistManager
    extends IntentService {

    /**
     * Action strings that select the branch in onHandleIntent; CANCEL is acted on in
     * onStartCommand before the intent is queued.
     */
    private static final String ACTION_LOAD = "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.action.CANCEL";

    /**
     * Extra keys used on incoming requests and on outgoing broadcasts alike. Unlike the action and
     * broadcast names, they carry no Audio48580 segment.
     */
    public  static final String EXTRA_PLAYLIST_ID
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID";
    public  static final String EXTRA_FILENAME
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME";
    public  static final String EXTRA_MAX_AGE_MILLISECS
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public  static final String EXTRA_FILES_RES_ID
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID";
    public  static final String EXTRA_TITLES_RES_ID
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID";
    public  static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public  static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public  static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public  static final String EXTRA_STATUS
            = "com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS";

    /**
     * Broadcast actions sent with CATEGORY_DEFAULT; receivers must match the exact string and the
     * category.
     */
    public  static final String BROADCAST_PLAYLIST_LOADED =
            "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public  static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public  static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public  static final String BROADCAST_PLAYLIST_SAVED =
            "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public  static final String BROADCAST_ERROR =
            "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager.broadcast.ERROR";

    /**
     * Name of the private preferences file; its STATUS key holds the PlaylistStatus constant name
     * last written by setStatus.
     */
    private static final String PLAYLIST_MANAGER_SHARED_PREFS =
            "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager";
    private static final String STATUS_PREFS_KEY = "STATUS";

    /**
     * Static, so the playlist outlives one service instance and can be read without binding. Load
     * and expand replace it only when they produce a non-null result.
     */
    private static Playlist playlist = null;

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel request and never cleared, so every later load or expand
     * in this instance sees it.
     */
    private volatile boolean cancelled;

    /**
     * The operation in progress is held here so that the main-thread callbacks onStartCommand and
     * onDestroy can flag it as cancelled while the worker thread runs it.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;

    static Playlist getPlaylist() {
        return playlist;
    }

    static void setPlaylist(Playlist newPlaylist) {
        playlist =newPlaylist;
    }

    /**
     * Reads the persisted value, not the instance field, so no running service is needed. Without
     * a stored value it returns UNKNOWN; valueOf throws IllegalArgumentException for a string that
     * is not a constant name, which values written by setStatus never are.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, MODE_PRIVATE);
        if(sharedPrefs != null && sharedPrefs.contains(STATUS_PREFS_KEY)) {
            result = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_PREFS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * The stored status outlives the process, so if it ends while EXPANDING this keeps returning
     * true until setStatus runs again.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True from the moment a load request starts, since LOADING is stored before any checks, and
     * during expansion.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = readStatus(contextWrapper);
        return(savedStatus == PlaylistStatus.LOADING
                || savedStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * An expand that saves afterwards goes from EXPANDED to SAVING, so this stays true across both
     * steps.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = readStatus(contextWrapper);
        return(savedStatus == PlaylistStatus.SAVING
                || savedStatus == PlaylistStatus.EXPANDING);
    }
    public Audio48580_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio48580_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A pending or running read is cancelled only when the status is not SAVING, so a write is
     * allowed to finish; an unfinished expansion is always cancelled.
     */
    @Override
    public void onDestroy() {
        if(status != PlaylistStatus.SAVING && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = CancelState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * commit is synchronous, so readStatus sees the new value as soon as it returns; it blocks the
     * worker thread, not the main thread.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPrefs =
                getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if(editor != null) {
                editor.putString(STATUS_PREFS_KEY, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name is taken from the field at call time, so callers set the failure status
     * first; filename and playlistId are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Returns a playlist only when the read succeeded and passed the age check, otherwise null,
     * with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist result = null;
        // A fresh PlaylistFile replaces the field so a cancel request reaches this read rather
        // than an earlier operation.
        storage = new PlaylistFile();
        if(storage != null) {
            try {
                // Captured before the read so time spent reading is not counted as age.
                final long now = System.currentTimeMillis();
                storage.read(this, filename);
                // A cancelled read leaves the status at LOADING, a failed one sets ERROR_LOADING;
                // both return null.
                if(!storage.isCancelled() && !storage.isFailed()) {
                    final long ageMs = (now - storage.timestamp);
                    // With the default 86400000 ms limit, a file written 90000000 ms ago is STALE
                    // and one written 3600000 ms ago is FRESH. A timestamp after now gives a
                    // negative age, which is also STALE, and a limit of zero or less skips the
                    // check.
                    if(maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if(storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to be
                // reported as NOT_FOUND rather than as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING; otherwise
     * SAVING is set before the PlaylistFile is created, which keeps onDestroy from cancelling the
     * write.
     */
    private void savePlaylist(Playlist workingPlaylist, String filename) {
        if(workingPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(workingPlaylist);
            if(storage != null) {
                try {
                    // SAVED and the broadcast follow only if write returns normally; an
                    // IOException yields ERROR_SAVING and an error broadcast with the filename.
                    storage.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch(IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMs
                        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMs);
                    // Checked after the load returns and overriding whatever status loadPlaylist
                    // set; the expander flag can come from an earlier expand in this instance.
                    if(cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(newPlaylist != null) {
                        if(newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND or ERROR_LOADING, whichever loadPlaylist
                        // left in status.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if(ACTION_EXPAND.equals(action)) {
                // Works on the static playlist, so a successful load or a setPlaylist call must
                // come first.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist workingPlaylist = playlist;
                boolean saveExpanded = false;
                if(workingPlaylist != null) {
                    final String playlistId = workingPlaylist.getId();
                    // Each resource id defaults to 0, never a valid id, so getStringArray throws
                    // Resources.NotFoundException unless all four extras are present.
                    final int filesResId
                            = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId
                            = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId
                            = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId
                            = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving; a null one still reads the flag, and
                    // savePlaylist then fails it with ERROR_SAVING.
                    if(!"".equals(filename)) {
                        saveExpanded = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist newPlaylist = null;
                    // A cancel already received ends the request before anything is built.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, workingPlaylist.getId());
                        return;
                    } else if(workingPlaylist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            // Stored in the field before building so a cancel during the build can
                            // reach it.
                            expander = new PlaylistExpander(workingPlaylist.getId(),
                                    workingPlaylist.getName());
                            if(expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Keeps the owner, source and modes, then
                                // appends tracks built from the four resource arrays.
                                newPlaylist = expander.setOwner(workingPlaylist.getOwner())
                                        .setSource(workingPlaylist.getSource())
                                        .setPlaylistMode(workingPlaylist.getPlaylistMode())
                                        .setRepeatMode(workingPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after build, so a cancel during the build overrides any playlist it
                    // returned.
                    if((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(newPlaylist != null) {
                        // EXPANDED is set and broadcast first; the optional save then moves the
                        // status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if(newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if(saveExpanded) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // build returned null without a cancel, reported with the original
                        // playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist, so the error broadcast has neither a filename nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if(ACTION_SAVE.equals(action)) {
                // savePlaylist stores SAVING again, or ERROR_SAVING when there is no playlist or
                // no filename.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(storage != null) {
                storage.state = CancelState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
