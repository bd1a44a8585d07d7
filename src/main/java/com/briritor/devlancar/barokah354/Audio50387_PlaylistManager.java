/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome with a broadcast. Every step records a PlaylistStatus both in a
 * field and in SharedPreferences, so other components can poll progress through readStatus and the
 * isX helpers without binding to the service. The playlist produced by a load or an expansion is
 * kept in the static loadedPlaylist, which EXPAND and SAVE read, so one of those (or
 * setLoadedPlaylist) must come first. CANCEL is intercepted in onStartCommand on the main thread,
 * which sets flags that the worker checks once a load or expansion step returns.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio50387_PlaylistManager extends IntentService
{
    /**
     * Must match the literal preferences name in readStatus, or the static status helpers would
     * read a different file from the one setStatus writes.
     */
    final private String SHAREDPREF = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager";

    // Intent actions
    final public static String ACTION_LOAD = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.action.LOAD";
    /**
     * EXPAND needs loadedPlaylist to be set already, and SAVE writes whatever loadedPlaylist
     * currently holds.
     */
    final public static String ACTION_EXPAND = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.action.EXPAND";
    final public static String ACTION_SAVE = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.action.SAVE";
    final public static String ACTION_CANCEL = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.action.CANCEL";

    // Intent broadcasts
    final public static String BROADCAST_PLAYLIST_LOADED = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent with EXTRA_STATUS and EXTRA_FILENAME, so receivers can tell a stale file from a missing
     * or unreadable one.
     */
    final public static String BROADCAST_PLAYLIST_NOT_LOADED = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    final public static String BROADCAST_PLAYLIST_EXPANDED = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    final public static String BROADCAST_PLAYLIST_SAVED = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_STATUS from the status field, plus the filename or playlist id when the
     * failing job had one.
     */
    final public static String BROADCAST_ERROR_PLAYLIST = "com.briritor.devlancar.barokah354.Audio50387.PlaylistManager.broadcast.ERROR";

    // Intent data
    final public static String EXTRA_FILENAME = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME";
    final public static String EXTRA_PLAYLIST_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID";
    final public static String EXTRA_FILES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID";
    final public static String EXTRA_TITLES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID";
    final public static String EXTRA_DESCRIPTIONS_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final public static String EXTRA_TRACK_TYPES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    final public static String EXTRA_SAVE_AFTER_EXPANDING = "com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Zero or a negative value turns off the staleness check in loadPlaylist, so a file of any age
     * is accepted.
     */
    final public static String EXTRA_MAX_AGE_MILLISECS = "com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS";
    final public static String EXTRA_STATUS = "com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS";

    // Sharedpref keys
    final public static String KEY_STATUS = "STATUS";

    // Other
    final private long ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * One day is 86,400,000 ms, used when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS.
     */
    final private long DEFAULT_MAX_AGE = ONE_DAY;

    /**
     * Static, so it outlives a single service instance within the process and is shared with
     * callers of getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * These fields are written on one thread and read on the other: onStartCommand and onDestroy
     * run on the main thread, onHandleIntent on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled = false;
    private volatile PlaylistFile playlistStore = null;
    private volatile PlaylistExpander playlistExpander = null;

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    public Audio50387_PlaylistManager()
    {
        super("Audio50387_PlaylistManager");
    }

    /**
     * Returns null whenever no usable playlist results, and the status tells why: STALE, NOT_FOUND
     * or ERROR_LOADING. If the read is cancelled, no branch sets a status, so it stays LOADING,
     * and the caller detects the cancellation through isCancelled instead.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();

        if (playlistStore != null)
        {
            try
            {
                // Taken before the read, so the time the read takes does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                playlistStore.read(this, filename);

                if (!playlistStore.isCancelled() && !playlistStore.isFailed())
                {
                    long age = now - playlistStore.timestamp;

                    // Example with the default max age: timestamp 1,000 and now 86,401,001 give an
                    // age of 86,400,001, which is over 86,400,000, so STALE. A timestamp later
                    // than now gives a negative age and is also treated as stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }

                    else
                    {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

                else if (playlistStore.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }

            catch (IOException e)
            {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf expects a constant name like the
     * ones setStatus writes, and throws IllegalArgumentException on any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPref = wrapper.getSharedPreferences("com.briritor.devlancar.barokah354.Audio50387.PlaylistManager", MODE_PRIVATE);

        if (sharedPref != null)
        {
            if (sharedPref.contains(KEY_STATUS))
            {
                status = PlaylistStatus.valueOf(sharedPref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends with ERROR_SAVING and an error broadcast
     * before anything is written.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }

        else
        {
            // Setting SAVING before the write matters because onDestroy skips cancelling
            // playlistStore while the status is SAVING, so a write in progress is left to finish.
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistFile(playlist);

            if (playlistStore != null)
            {
                try
                {
                    playlistStore.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(Audio50387_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(Audio50387_PlaylistManager.EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }

                catch (IOException e)
                {
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);

                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * commit writes synchronously, so once this returns, readStatus called from another component
     * sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences sharedPref = getSharedPreferences(SHAREDPREF, MODE_PRIVATE);

        if (sharedPref != null)
        {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            if (sharedPrefEditor != null)
            {
                sharedPrefEditor.putString(KEY_STATUS, status.name());
                sharedPrefEditor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers must call setStatus before this to report the right
     * reason.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(Audio50387_PlaylistManager.BROADCAST_ERROR_PLAYLIST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audio50387_PlaylistManager.EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(Audio50387_PlaylistManager.EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(Audio50387_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status rather than the field, so any ContextWrapper, such
     * as an activity, can call them while the service runs or after it has stopped.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A store that is still pending or running is marked cancelled unless a save is in
        // progress. A running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null)
        {
            if (playlistStore.isPending() || playlistStore.isRunning())
            {
                playlistStore.state = CancelState.CANCELLED;
            }

        }

        if (playlistExpander != null)
        {
            if (playlistExpander.isPending() || playlistExpander.isRunning())
            {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // Set before the filename check, so isLoadingOrExpanding reports true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }

                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Catches a cancel flagged by onStartCommand and also a store that ended in
                    // the cancelled state. cancelled is never reset in this class, so once a
                    // CANCEL arrives, any later LOAD handled by the same instance reports
                    // CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }

                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(Audio50387_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before sending, so a receiver that calls getLoadedPlaylist
                            // when the broadcast arrives gets this playlist.
                            loadedPlaylist = playlist;

                            intentBroadcast.putExtra(Audio50387_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(intentBroadcast);
                        }
                    }

                    else
                    {
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction(Audio50387_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING. A read
                        // that fails without throwing also reports ERROR_LOADING.
                        intentBroadcast.putExtra(Audio50387_PlaylistManager.EXTRA_STATUS, status.name());
                        intentBroadcast.putExtra(Audio50387_PlaylistManager.EXTRA_FILENAME, filename);
                        sendBroadcast(intentBroadcast);
                    }
                }
            }

            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // With no loaded playlist, expansion fails at once with ERROR_EXPANDING and an
                // error broadcast that has neither id nor filename.
                Playlist playlistBasic = loadedPlaylist;

                Playlist playlistExpanded = null;

                String id = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                if (playlistBasic != null)
                {
                    id = playlistBasic.getId();

                    // The four ids default to 0 and are each passed to getStringArray, so the
                    // caller has to supply all four array resources.
                    filesResId = intent.getIntExtra(Audio50387_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(Audio50387_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(Audio50387_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(Audio50387_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only when the flag is true and the filename is not empty. A
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this job started ends it here, before any
                    // resources are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistBasic.getId());

                        return;
                    }

                    else if (playlistBasic != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            playlistExpander = new PlaylistExpander(playlistBasic.getId(), playlistBasic.getName());

                            if (playlistExpander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The builder copies owner, source, playlist mode and repeat mode
                                // from the basic playlist, then adds tracks from the four string
                                // arrays.
                                playlistExpanded =
                                        playlistExpander.setOwner(playlistBasic.getOwner()).setSource(playlistBasic.getSource()).
                                                setPlaylistMode(playlistBasic.getPlaylistMode()).setRepeatMode(playlistBasic.getRepeatMode()).
                                                addTracks(files, titles, descriptions, trackTypes).build(); }
                        }
                    }

                    // A cancel that arrives during the build is reported with the basic playlist's
                    // id, since no expanded playlist can be trusted.
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, id);
                    }

                    else if (playlistExpanded != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlistExpanded != null)
                        {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(Audio50387_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the basic one, so a later SAVE or
                            // getLoadedPlaylist sees the expanded form.
                            loadedPlaylist = playlistExpanded;

                            intentBroadcast.putExtra(Audio50387_PlaylistManager.EXTRA_PLAYLIST_ID, playlistExpanded.getId());
                            sendBroadcast(intentBroadcast);
                        }

                        // The status then moves from EXPANDED to SAVING and ends as SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlistExpanded, filename);
                        }
                    }

                    else
                    {
                        // A null build result, including when getResources returned null, is
                        // reported as ERROR_EXPANDING with the basic playlist's id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, id);
                    }
                }

                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // Whatever loadedPlaylist holds when this intent is handled gets saved. A null
                // there leads to ERROR_SAVING in savePlaylist.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }

            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect even while an
     * earlier job is still running on the worker. The intent is still handed to super and queued,
     * and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if (Audio50387_PlaylistManager.ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (playlistStore != null)
                {
                    // Only marks the store as cancelled. The read or write polls that state, and
                    // loadPlaylist then sees isCancelled.
                    playlistStore.state = CancelState.CANCELLED;
                }

                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                // Stopping leads to onDestroy, which cancels any store or expander work that is
                // still pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
