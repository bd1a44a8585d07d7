/*
 * Queues playlist requests on a background worker: LOAD reads a saved playlist file and keeps it
 * only when its age is within a limit, EXPAND makes a new playlist from the current one plus
 * tracks listed in string-array resources, and SAVE writes the current playlist to a file. Every
 * outcome is sent as a broadcast and the status is also stored in private SharedPreferences, where
 * other components read it through the static getStatus and is...Expanding helpers. The static
 * currentPlaylist ties the actions together: LOAD and EXPAND replace it, and EXPAND and SAVE read
 * it, so those two need a playlist set first by LOAD, EXPAND or setCurrentPlaylist. CANCEL is
 * handled in onStartCommand on the main thread by flagging the file and expander objects, which
 * the worker thread checks through volatile fields.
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
 * As an IntentService it passes start intents one by one to onHandleIntent on a single worker
 * thread, while onStartCommand and onDestroy run on the main thread; the volatile fields carry
 * changes between the two.
 */
public class Audio48747_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file that stores the status; public so other components open the same
     * store, and specific to this class so its status is kept apart from other services.
     */
    public static final String SHARED_PREFS_NAME = "com.briritor.devlancar.barokah354.Audio48747.PlaylistManager";
    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";

    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, small enough for int arithmetic
     * before it becomes a long; the default when a LOAD gives no max age.
     */
    public static final long MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    private static final String APP_PACKAGE_NAME = "com.briritor.devlancar.barokah354";
    /**
     * Actions and broadcasts use this class-specific prefix, while extras use APP_PACKAGE_NAME, so
     * the extra keys hold no Audio prefix.
     */
    private static final String PACKAGE_NAME = "com.briritor.devlancar.barokah354.Audio48747";

    public static final String ACTION_LOAD =
            PACKAGE_NAME + ".PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            PACKAGE_NAME + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            PACKAGE_NAME + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            PACKAGE_NAME + ".PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED =
            PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            PACKAGE_NAME + ".PlaylistManager.broadcast.ERROR";

    /**
     * Keys for request extras and for broadcast extras; EXTRA_STATUS holds a PlaylistStatus name
     * as produced by name().
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID =
            APP_PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";


    /**
     * Only a CANCEL in onStartCommand sets this, nothing in the class clears it, and LOAD and
     * EXPAND both test it.
     */
    private volatile boolean cancelled;
    /**
     * Most recent status from setStatus, held in memory so broadcasts can attach it as
     * EXTRA_STATUS without a preference read.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * File object of the current load or save, replaced when each starts; CANCEL and onDestroy
     * cancel it by writing its state field directly.
     */
    private volatile PlaylistFile playlistCache;
    /**
     * Builder from the most recent EXPAND; it remains assigned after that expansion, so later
     * isCancelled checks see its final state.
     */
    private volatile PlaylistExpander expander;
    /**
     * Static, so it survives a single service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers in the same process.
     */
    private static Playlist currentPlaylist;


    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    public Audio48747_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio48747_PlaylistManager");
    }


    //----------------------------------------------------------------------------------------------
    // GETTERS/SETTERS
    //----------------------------------------------------------------------------------------------

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Reads the stored status, not the instance field, so any ContextWrapper can call it; UNKNOWN
     * comes back when nothing has been stored. valueOf needs the stored text to be a
     * PlaylistStatus constant name, and setStatus writes only name() values.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                Audio48747_PlaylistManager.SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        if ((preferences != null) &&
                (preferences.contains(SHARED_PREFS_KEY_STATUS))) {
            status = PlaylistStatus.valueOf(preferences.getString(
                    SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    //----------------------------------------------------------------------------------------------
    // METHODS
    //----------------------------------------------------------------------------------------------

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Each helper reflects the last stored status, which remains in preferences after the
        // service stops and until the next setStatus.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * Chooses the playlist the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio48747_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Method invoked when the service is first created
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Method invoked when the service is destroyed
     */
    @Override
    public void onDestroy() {
        // Cancel loading or saving of playlist
        if ((status != PlaylistStatus.SAVING) && (playlistCache != null) &&
                (playlistCache.isPending() || playlistCache.isRunning())) {
            // A file is marked only when pending or running and the status is not SAVING, so a
            // write already started is allowed to complete.
            playlistCache.state = CancelState.CANCELLED;
        }
        // Cancel expansion of playlist
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            // After cancel, the EXPAND branch sees the cancellation through isCancelled when build
            // returns.
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the main thread for every start intent before it is queued, so a CANCEL acts while
     * an earlier request is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Cancel task
            String action = intent.getAction();
            // CANCEL raises three signals: the flag used by checks outside the file and expander,
            // and the state of each of those objects that exists.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistCache != null) {
                    playlistCache.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which again cancels anything still
                // pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent still goes on to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Method invoked when a new request is received
     * @param intent  Start intent, containing request parameters in the extras Bundle
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Executes on the worker thread, one request at a time in arrival order; a null intent or
        // unrecognised action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            //----------------------------- ACTION_LOAD -------------------------------
            if (ACTION_LOAD.equals(action)) {
                // Stored before the read starts, so isLoadingOrExpanding is true for its whole
                // length.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; 0 or less disables the age test
                // in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
                Playlist playlist = null;
                if ((filename != null) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                }
                else {
                    // A null or empty filename is rejected before loadPlaylist; a null name is
                    // left out of the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Check if the request was cancelled
                if (cancelled ||
                        ((playlistCache != null) && playlistCache.isCancelled()) ||
                        ((expander != null) && (expander.isCancelled()))) {
                    // Checked once loadPlaylist has returned, so a cancel during the read replaces
                    // any status it set, FRESH included, and the loaded playlist is discarded. The
                    // expander here is whatever an earlier EXPAND in this instance left.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast that the requested playlist is loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Updated before sending so a receiver calling getCurrentPlaylist gets the
                        // newly loaded playlist; the status remains FRESH from loadPlaylist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Broadcast that the requested playlist is not found
                    Intent broadcastIntent = new Intent();
                    // Covers a stale, missing or unreadable file with no cancel seen; EXTRA_STATUS
                    // lets receivers distinguish them.
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Holds the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            //----------------------------- ACTION_EXPAND -------------------------------
            else if (ACTION_EXPAND.equals(action)) {
                // Stored before any check, so isExpanding is true even for a request that fails
                // immediately.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String playlistId = null;
                // Taken into a local so the branch uses one playlist even if the static field
                // changes in the meantime.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.getId();
                    // Each id has to name a string-array resource; a missing extra gives 0. All
                    // four arrays go to addTracks together.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Needs the extra to be true and a filename that is not the empty string; a
                    // null filename passes here, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(filename)) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL seen already ends the request before resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    }
                    else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Each request stores a fresh expander in the field, so CANCEL and
                            // onDestroy act on the current one.
                            expander = new PlaylistExpander(
                                    sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                String[] filenameArr =
                                        resources.getStringArray(filesResId);
                                String[] titleArr = resources.getStringArray(titlesResId);
                                String[] descriptionArr = resources.getStringArray(
                                        descriptionsResId);
                                String[] trackTypeStringArr =
                                        resources.getStringArray(trackTypesResId);
                                // Carries over owner, source, playlist mode and repeat mode, keeps
                                // id and name through the constructor, adds the resource tracks,
                                // and build returns the new playlist.
                                playlist = expander
                                        .setOwner(sourcePlaylist.getOwner())
                                        .setSource(sourcePlaylist.getSource())
                                        .setPlaylistMode(sourcePlaylist.getPlaylistMode())
                                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                                        .addTracks(filenameArr, titleArr, descriptionArr,
                                                trackTypeStringArr)
                                        .build();
                            }
                        }
                    }
                    // Tested after build, so a cancel during expansion throws the result away
                    // rather than replacing currentPlaylist.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        // EXPANDED is stored before broadcasting; when a save follows,
                        // savePlaylist moves the status to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Broadcast that the requested playlist is expanded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers read the expanded playlist through
                            // getCurrentPlaylist; the broadcast identifies it by id, not by
                            // filename.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Save the playlist after expansion
                        if (saveAfterExpanding) {
                            // Done on the same worker thread after the broadcast, so any queued
                            // SAVE or LOAD waits.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // build returned null, or there were no resources.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // No source playlist exists, so the error carries no filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            //----------------------------- ACTION_SAVE ----------------------------------
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Writes the currentPlaylist present at this point in the queue: the result of the
                // latest LOAD or EXPAND handled earlier, or of setCurrentPlaylist.
                savePlaylist(currentPlaylist, filename);
            }
            //----------------------------- ACTION_CANCEL -------------------------------
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // PRIVATE METHODS
    //----------------------------------------------------------------------------------------------

    /**
     * Set the status and save it as a shared preference, so Activities can access it
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first since broadcastError and the not-loaded broadcast take the status
        // from it.
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFS_KEY_STATUS, status.name());
                // commit is synchronous, so getStatus called afterwards returns the new value;
                // this runs on the worker thread rather than the main one.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast that an error occurred. The status always shows in Intent extra parameter
     * @param filename      Name of file (can be null)
     * @param playlistId    Playlist Id (can be null)
     */
    private void broadcastError(String filename, String playlistId) {
        // setStatus has to come first, because EXTRA_STATUS is read from the field here.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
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
     * Save the playlist
     * @param playlist      Playlist
     * @param filename      Filename of playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename goes straight to the ERROR_SAVING lines
        // below, leaving playlistCache unchanged.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // This file object becomes playlistCache, so CANCEL can reach the write, whereas
            // onDestroy skips it because the status is SAVING.
            playlistCache = new PlaylistFile(playlist);
            if (playlistCache == null) {
                return;
            }
            try {
                // A successful write returns after its broadcast, leaving the error lines below
                // for rejected input or an IOException.
                playlistCache.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast that the playlist file has been saved
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The filename goes into the error broadcast only when it is not null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Helper method to load a playlist if it is still fresh (not older than the
     * cache max age), or null if it does not exist or it is not fresh).
     * @param filename      Filename of the playlist file
     * @param maxAgeMillis  Maximum age of the playlist.
     * @return              Playlist if cache file exists and is still fresh, null otherwise
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist p = null;
        // Stored in playlistCache so CANCEL and onDestroy reach the file being read.
        playlistCache = new PlaylistFile();
        if (playlistCache != null) {
            try {
                // Taken before the read, so time spent reading does not count toward the age.
                long now = System.currentTimeMillis();
                playlistCache.read(this, filename);
                // When the file load was cancelled, no status is set here; when it failed, the
                // status is ERROR_LOADING. Null is returned in both cases.
                if ((!playlistCache.isCancelled()) && (!playlistCache.isFailed())) {
                    // Age is the current time minus the file's timestamp. Example: now 10,000 and
                    // timestamp 4,000 give age 6,000; with max age 5,000 that is STALE, with 8,000
                    // the playlist is converted and marked FRESH.
                    long age = now - playlistCache.timestamp;
                    // A negative age, from a timestamp after now, is stale as well; a maxAgeMillis
                    // of 0 or less accepts any age.
                    if (	(maxAgeMillis > 0) &&   // Check age of cache file
                            (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The only branch that yields a playlist; all other paths return null.
                        p = playlistCache.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistCache.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e1) {
                // FileNotFoundException extends IOException, so catching it first is what keeps
                // NOT_FOUND separate from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Non-null only for a file that was read, neither cancelled nor failed, and within the age
        // limit.
        return p;
    }
}
