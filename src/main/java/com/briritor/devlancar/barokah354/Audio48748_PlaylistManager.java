/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through an implicit broadcast. A load reads a saved playlist file and
 * rejects it as stale past a maximum age; on success it stores the playlist in the static current
 * playlist. An expand builds a new playlist from that current one plus tracks from four
 * string-array resources, and may then save it; a save writes the current playlist to a file. Each
 * step records a PlaylistStatus both in a field and in private shared preferences, and the static
 * query methods read it back from any component. A cancel request is caught in onStartCommand on
 * the main thread, where it flags whichever file or expander job is in progress.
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
public class Audio48748_PlaylistManager extends IntentService {

    /**
     * Prefixes every action and broadcast name and also names the shared-preferences file, so
     * requests, results and the stored status all belong to this class.
     */
    private static final String TAG = "com.briritor.devlancar.barokah354.Audio48748.PlaylistManager";
    /**
     * Extra keys use this fixed prefix rather than TAG, and the same key strings serve both
     * incoming requests and outgoing broadcasts.
     */
    private static final String EXTRA_REGISTER_TAG = "com.briritor.devlancar.barokah354.PlaylistManager.extra";

    /**
     * Callers start the service with one of these actions; onHandleIntent does nothing for any
     * other action.
     */
    private static final String ACTION_LOAD = TAG + ".action.LOAD";
    private static final String ACTION_EXPAND = TAG + ".action.EXPAND";
    private static final String ACTION_SAVE = TAG + ".action.SAVE";
    private static final String ACTION_CANCEL = TAG + ".action.CANCEL";

    /**
     * Results go out as implicit broadcasts carrying CATEGORY_DEFAULT; receivers tell them apart
     * by action and read the details from the extras below.
     */
    private static final String BROADCAST_REGISTER_TAG = TAG + ".broadcast";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_REGISTER_TAG + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_REGISTER_TAG + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_REGISTER_TAG + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_REGISTER_TAG + ".PLAYLIST_SAVED";
    /**
     * Sent for every failed or cancelled request. EXTRA_STATUS holds the status name at the moment
     * of sending, and the file name or playlist id is added only when known.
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
     * Read as a long; zero or a negative value turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_REGISTER_TAG + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_REGISTER_TAG + ".PLAYLIST_ID";

    private static final String SHARED_PREFERENCES_REGISTER_TAG = TAG;
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives one service instance and is shared through the accessors. LOAD and
     * EXPAND replace it on success, and EXPAND and SAVE read it, so a successful load or
     * setCurrentPlaylist must come before them.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread by onStartCommand and read on the worker, hence volatile. It is
     * never cleared, so once a cancel arrives every later load or expand in this instance sees it.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast send its
     * name, so setStatus must run before either.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the latest read or write job so that onStartCommand and onDestroy can flag it from the
     * main thread.
     */
    private volatile PlaylistFile fileStore;
    private volatile PlaylistExpander expander;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Works from any context because it reads the preferences file rather than the service's
     * fields, and returns UNKNOWN when nothing was stored yet. The stored string must be a
     * PlaylistStatus constant name, because valueOf throws IllegalArgumentException otherwise.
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
     * Each check reads the persisted value once, so it reports the last status committed by
     * setStatus, which can change right after the call returns.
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
     * Writes through a new PlaylistFile and broadcasts PLAYLIST_SAVED with the file name. A null
     * playlist, a null or empty file name, or an IOException from write all fall through to
     * ERROR_SAVING and an error broadcast; the early return keeps the success path from reaching
     * them.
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
     * Sets the field first, then persists the name, so readStatus in another component sees the
     * change as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES_REGISTER_TAG, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_KEY_STATUS, status.name());
                // commit blocks until the value is written; every caller runs on the worker
                // thread, so the main thread is not held up.
                editor.commit();
            }
        }
    }

    /**
     * Takes its status from the field, so callers set the failure status first; null arguments are
     * simply left out of the intent.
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
     * Returns null unless the file loads and is fresh, and the reason is left in status (STALE,
     * NOT_FOUND or ERROR_LOADING). If load reports cancelled without throwing, status is left as it
     * was. If it reports failed without throwing, status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // The clock is read before the file, so the age is measured from the start of the
                // request, not from when reading ends.
                long now = System.currentTimeMillis();
                fileStore.read(this, filename);
                if (!fileStore.isCancelled() &&
                        !fileStore.isFailed()) {
                    // With maxAgeMillis 86,400,000, a file stamped 90,000,000 ms before now is
                    // STALE. A file stamped 1,000 ms ahead of now gives a negative age and is
                    // STALE too. With maxAgeMillis 0, any timestamp is accepted as FRESH.
                    long ageMillis = now - fileStore.timestamp;
                    if ((maxAgeMillis > 0) &&
                        ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
                            setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!fileStore.isCancelled()) {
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

    public Audio48748_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio48748_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A write in progress is left alone, so tearing the service down does not cut a save
        // short; a pending or running read is flagged as cancelled instead.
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
        // Requests are handled one at a time, so load, expand and save never overlap within this
        // service. Each branch sets its active status first, so readStatus callers see the request
        // as under way.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 * 3600 * 1000 = 86,400,000 ms, one day; the product is
                // computed in int, fits below Integer.MAX_VALUE, and is then widened to long.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                Playlist playlist = null;
                if ((filename != null) &&
                    !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load returns, so a cancel during the read wins over any
                    // result. An expander from an earlier expand in this instance that was
                    // cancelled also counts.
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
                                // The shared playlist is replaced only by a fresh load; a stale,
                                // missing or unreadable file leaves the previous one in place.
                                currentPlaylist = playlist;
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else {
                            // Reached with status STALE, NOT_FOUND or ERROR_LOADING, and receivers
                            // tell which from the status extra.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    }
                } else {
                    // A missing or empty file name is reported as an error broadcast rather than
                    // as a not-loaded result.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Read once into a local, so the whole expansion works from one source playlist
                // even if the static field is replaced meanwhile.
                Playlist src = currentPlaylist;
                if (src != null) {
                    // Captured up front so that error broadcasts carry the source id even when no
                    // new playlist is built.
                    String playlistId = src.getId();
                    // Each id defaults to 0 when its extra is missing; each must name a
                    // string-array resource, because getStringArray throws
                    // Resources.NotFoundException for any other id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null file name also passes this test, so the flag is still read;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // Only a cancel that has already arrived stops expansion here; a later one is
                    // caught through expander.isCancelled() below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, src.getId());
                        return;
                    } else if (src != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned before the build so that onStartCommand or onDestroy can
                            // cancel it while tracks are added.
                            expander = new PlaylistExpander(src.getId(), src.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The builder starts from the current playlist's owner, source
                                // and modes, then appends the tracks listed in the four resource
                                // arrays.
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
                    // Cancellation is tested before the result, so a playlist built after a cancel
                    // is dropped and the current playlist stays as it was.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, so a receiver that calls
                            // getCurrentPlaylist gets the expanded playlist.
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(i);
                        }
                        // When saving, status moves from EXPANDED to SAVING to SAVED or
                        // ERROR_SAVING; the expanded broadcast has already gone out either way.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and reports its own outcome, including
                // ERROR_SAVING when there is no current playlist.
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
     * Runs on the main thread before the intent is queued, which lets a cancel reach a job the
     * worker is still running. The cancel intent is then passed on like any other, but
     * onHandleIntent does nothing with it.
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
                // Stopping the service leads to onDestroy, which again flags any job still pending
                // or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
