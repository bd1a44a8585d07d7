/*
 * Runs playlist load, expand and save requests one after another on the IntentService worker
 * thread, and reports each result as an implicit broadcast. A load reads a saved playlist file and
 * refuses it once it is older than a maximum age; a fresh one becomes the static current playlist.
 * An expand copies that current playlist's settings, appends tracks from four string-array
 * resources, and can then save the result; a save writes the current playlist to a named file.
 * Every step records a PlaylistStatus in a field and in private shared preferences, where the
 * static query methods read it back. A cancel request is handled in onStartCommand on the main
 * thread, which flags the active file or expander job.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio48766_PlaylistManager extends IntentService {

    /**
     * Used as the prefix for actions and broadcasts and as the preferences file name, so each of
     * these is specific to this class.
     */
    private static final String TAG = "com.briritor.devlancar.barokah354.Audio48766.PlaylistManager";
    /**
     * Extra keys share this fixed prefix instead of TAG; the same keys label both request and
     * broadcast extras.
     */
    private static final String EXTRA_REGISTER_TAG = "com.briritor.devlancar.barokah354.PlaylistManager.extra";

    /**
     * Requests must use one of these actions; an intent with any other action is ignored by
     * onHandleIntent.
     */
    private static final String ACTION_LOAD = TAG + ".action.LOAD";
    private static final String ACTION_EXPAND = TAG + ".action.EXPAND";
    private static final String ACTION_SAVE = TAG + ".action.SAVE";
    private static final String ACTION_CANCEL = TAG + ".action.CANCEL";

    /**
     * Every result is an implicit broadcast with CATEGORY_DEFAULT; the action names the outcome
     * and the extras below carry the details.
     */
    private static final String BROADCAST_REGISTER_TAG = TAG + ".broadcast";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_REGISTER_TAG + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_REGISTER_TAG + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_REGISTER_TAG + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_REGISTER_TAG + ".PLAYLIST_SAVED";
    /**
     * Used for all failures and cancellations, carrying the current status name and, when known,
     * the file name or playlist id.
     */
    private static final String BROADCAST_ERROR = BROADCAST_REGISTER_TAG + ".ERROR";

    private static final String EXTRA_STATUS = EXTRA_REGISTER_TAG + ".STATUS";
    private static final String EXTRA_FILENAME = EXTRA_REGISTER_TAG + ".FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_REGISTER_TAG + ".FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_REGISTER_TAG + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_REGISTER_TAG + ".TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_REGISTER_TAG + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_REGISTER_TAG + ".SAVE_AFTER_EXPANDING";
    /**
     * A long; any value of zero or below disables the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_REGISTER_TAG + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_REGISTER_TAG + ".PLAYLIST_ID";

    private static final String SHARED_PREFERENCES_REGISTER_TAG = TAG;
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Static, so it survives between service instances and is reachable through the accessors. A
     * successful LOAD or EXPAND replaces it, while EXPAND and SAVE depend on it already being set.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand sets it on the main thread while the worker reads it.
     * Nothing resets it, so after a cancel every later load or expand in this instance is treated
     * as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Field copy of the persisted status; broadcasts read its name, so it must be updated before
     * they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Keeps the most recent read or write job reachable so the main thread can mark it cancelled.
     */
    private volatile PlaylistFile fileStore;
    private volatile PlaylistExpander expander;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the preferences file, not the service, so any component can call it; UNKNOWN comes
     * back when no status was ever stored. valueOf throws IllegalArgumentException if the stored
     * text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_REGISTER_TAG, Context.MODE_PRIVATE);
        if ((sp != null) && sp.contains(PREFERENCES_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Each query makes a single read of the persisted status, which reflects the last setStatus
     * and can change as soon as the call returns.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Creates a PlaylistFile for the playlist and writes it, then announces PLAYLIST_SAVED with
     * the file name. A missing playlist, a null or empty name, or an IOException all reach
     * ERROR_SAVING and an error broadcast; the return after success skips that tail.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore != null) {
                try {
                    fileStore.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is changed before the preferences write, and the committed value is visible to
     * readStatus elsewhere once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES_REGISTER_TAG, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_KEY_STATUS, status.name());
                // commit waits for the write to finish; it is only called from the worker thread,
                // so the UI thread never waits on it.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, which is why every caller sets the failure status just before; null
     * arguments are omitted from the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * Gives null unless the file loads and is fresh, and status records why (STALE, NOT_FOUND or
     * ERROR_LOADING). A load reported cancelled without an exception leaves status unchanged; one
     * reported failed sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // The time is taken before reading, so time spent reading does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                fileStore.read(this, filename);
                if (!fileStore.isCancelled() &&
                        !fileStore.isFailed()) {
                    // For maxAgeMillis 86,400,000, a timestamp 90,000,000 ms old is STALE, and a
                    // timestamp 1,000 ms in the future makes the age negative and is also STALE.
                    // With maxAgeMillis 0 or less, the file is FRESH whatever its timestamp.
                    long ageMillis = now - fileStore.timestamp;
                    if ((maxAgeMillis > 0) &&
                        ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
                            setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    public Audio48766_PlaylistManager() {
        // IntentService names its worker thread with this string.
        super("Audio48766_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During a save the write is not interrupted by teardown; otherwise a pending or running
        // read is marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (fileStore != null)) {
            if (fileStore.isPending() ||
                fileStore.isRunning()) {
                fileStore.state = CancelState.CANCELLED;
            }
        }
        if ((expander != null) &&
                (expander.isPending() ||
                 expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents here one at a time, so requests never overlap within this
        // service. Each branch sets its in-progress status before doing any work.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24 * 3600 * 1000 = 86,400,000 ms, one day; the int product stays
                // below Integer.MAX_VALUE and is then widened to long.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                Playlist playlist = null;
                if ((filename != null) &&
                    !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Tested after loading returns, so a cancel during the read overrides whatever
                    // was loaded. A cancelled expander kept from an earlier expand in this
                    // instance also counts.
                    if (cancelled ||
                        ((fileStore != null) && fileStore.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a fresh load replaces the shared playlist; every other
                                // outcome keeps the previous one.
                                currentPlaylist = playlist;
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else {
                            // Reached with STALE, NOT_FOUND or ERROR_LOADING, and receivers read
                            // which from the status extra.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    }
                } else {
                    // A null or empty file name is reported as an error, not as a not-loaded
                    // result.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Taken into a local once, so expansion uses a single source playlist even if the
                // static field changes during the build.
                Playlist src = currentPlaylist;
                if (src != null) {
                    // Saved before building so that error broadcasts can still name the source
                    // playlist.
                    String playlistId = src.getId();
                    // Each id is 0 when its extra is absent; getStringArray throws
                    // Resources.NotFoundException unless the id names a string-array resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null file name passes as well, so the flag is still read; savePlaylist
                    // then rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // This handles a cancel received before the build starts; a cancel that
                    // arrives during the build shows up through expander.isCancelled() below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, src.getId());
                        return;
                    } else if (src != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before tracks are added, so a cancel from
                            // onStartCommand or onDestroy can reach it mid-build.
                            expander = new PlaylistExpander(src.getId(), src.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the current playlist's owner, source and modes, then appends
                                // the tracks described by the four resource arrays.
                                playlist = expander
                                        .setOwner(src.getOwner())
                                        .setSource(src.getSource())
                                        .setPlaylistMode(src.getPlaylistMode())
                                        .setRepeatMode(src.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked ahead of the result, so a playlist finished after a cancel is thrown
                    // away and the shared playlist is untouched.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so getCurrentPlaylist already
                            // returns the new playlist to any receiver.
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(i);
                        }
                        // Saving after expanding moves status from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING, after the expanded broadcast is sent.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists, so the error broadcast has no file name or id to
                    // include.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING once more and sends its own result, which is
                // ERROR_SAVING when the current playlist is null.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread before the intent is queued, so a cancel can flag a job the worker
     * is busy with. The cancel intent is still handed to super and queued, but has no effect in
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which flags again any job still pending or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
