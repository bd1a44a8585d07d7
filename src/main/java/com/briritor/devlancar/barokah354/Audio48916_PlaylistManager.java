/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast. LOAD reads a playlist file and accepts it only if
 * its timestamp is within the allowed age. EXPAND builds a new playlist from the current one plus
 * tracks from four string-array resources, and SAVE writes the current playlist to a file. The
 * three share the static currentPlaylist, so LOAD or setCurrentPlaylist must run before EXPAND or
 * SAVE. Progress is kept as a PlaylistStatus in a field and in private SharedPreferences, which
 * the static query helpers read, while CANCEL is handled at once in onStartCommand.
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

public class Audio48916_PlaylistManager extends IntentService {
    /**
     * Name of the private SharedPreferences file holding the status; setStatus writes it and
     * readStatus reads it, so both must use this same name.
     */
    private static final String STORE = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * onHandleIntent acts only on these four actions; an intent with any other action does
     * nothing.
     */
    private static final String ACTION_LOAD = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.action.CANCEL";

    /**
     * Each broadcast is sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED also carry the
     * status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.briritor.devlancar.barokah354.Audio48916.PlaylistManager.broadcast.ERROR";

    /**
     * Unlike the action and broadcast names, these keys have no per-class segment, so they are the
     * same keys Audio48917_PlaylistManager reads and writes.
     */
    private static final String EXTRA_FILENAME = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 86,400,000 ms is 24 hours; a LOAD intent without the max-age extra gets this limit.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread and
     * change them while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistFile playlistFile; // can be cancelled by long term file I/O
    private volatile PlaylistExpander expander; // can be cancelled while long task expanding
    private volatile boolean cancelled;
    /**
     * Static, so every instance in the process sees it: LOAD and EXPAND replace it on success,
     * SAVE writes it, and other classes reach it through getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast report this value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    public Audio48916_PlaylistManager() {
        super("Audio48916_PlaylistManager");
    }

    /**
     * IntentService calls this on its worker thread for one queued intent at a time, so a job
     * starts only after the previous one returns; cancellation therefore goes through
     * onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();

        if (    ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // An empty or missing filename fails at once with ERROR_LOADING and no file access.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist;
            playlist = loadPlaylist(filename, maxAge);
            // Any cancellation signal wins over the load result, even if a playlist was read.
            // loadPlaylist leaves the status at LOADING when the read was cancelled, so
            // CANCELLED_LOADING is set here.
            if (cancelled
                    || (playlistFile != null && playlistFile.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before the broadcast goes out, so a receiver
                    // that calls getCurrentPlaylist gets the newly loaded playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            // gagal load playlist
            else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries whatever loadPlaylist left behind (NOT_FOUND, STALE or ERROR_LOADING).
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
        }
        else if (    ACTION_EXPAND.equals(action)) {
            // EXPAND works on whatever currentPlaylist holds; if nothing was loaded or set, it
            // reports ERROR_EXPANDING with no ids.
            setStatus(PlaylistStatus.EXPANDING);
            String playlistId = null;
            // dapatkan data playlist yang akan di-expand
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
            else {
                playlistId = playlist.getId();
                // Each of the four extras must name a string-array resource; an absent extra
                // yields id 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename turns saving off here: a missing filename (null) passes
                // this test, so with the flag set savePlaylist is still called and ends in
                // ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // expand playlist
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    playlist = null;
                    return;
                }
                // expander dikonstruksikan ketika diperlukan
                else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field rather than a local so onStartCommand or onDestroy
                        // can cancel it while the build runs.
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] types = resources.getStringArray(typesResId);

                            // expand playlist dengan data dari array resource
                            playlist = expander
                                    .setOwner(playlist.getOwner())
                                    .setSource(playlist.getSource())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                        }
                        else playlist = null;
                    }
                    // gagal load resources
                    else playlist = null;
                }
                // The cancellation check comes first, so a cancelled expansion reports
                // CANCELLED_EXPANDING and leaves currentPlaylist unchanged even if build()
                // returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                // expand berhasil
                else if (playlist != null) {
                    // EXPANDED is stored before the broadcast and before the optional save, so a
                    // SAVED or ERROR_SAVING status follows it.
                    setStatus(PlaylistStatus.EXPANDED);
                    Intent broadcastIntent;
                    if (playlist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    // simpan playlist
                    if (saveAfterExpanding) savePlaylist(playlist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
        else if (    ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds at this moment; a null playlist or an empty or
            // missing filename ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (    ACTION_CANCEL.equals(action)) {
            // load, save serta expanding cancelable; onStartCommand telah mengatasi ini
        }
    }

    /**
     * Returns the last playlist loaded, expanded or set by any instance, or null if none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller provide the playlist that EXPAND and SAVE act on without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only when the file was read and is fresh; otherwise returns null, with
     * the status set to NOT_FOUND, STALE or ERROR_LOADING, or left at LOADING if the read was
     * cancelled.
     */
    private Playlist loadPlaylist(final String filename, long maxAge)
    {
        // Kept in the field so a CANCEL arriving mid-read can set its state to CANCELLED.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the read, so the age is measured from when reading
                // began.
                long now = System.currentTimeMillis();
                playlistFile.read(Audio48916_PlaylistManager.this, filename);
                if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
                    // Example with the default limit: a timestamp 3,600,000 ms old gives age
                    // 3,600,000 ≤ 86,400,000, so FRESH; one 172,800,000 ms old is STALE. A
                    // timestamp later than now gives a negative age, which is STALE unless maxAge
                    // ≤ 0.
                    long age = now - playlistFile.timestamp;
                    if (maxAge <= 0     // max age disabled
                            || (age >= 0 && age <= maxAge)  // in the defined range
                    ) {
                        // load playlist dari file
                        Playlist playlist = playlistFile.toPlaylist(Audio48916_PlaylistManager.this);
                        // Set only after toPlaylist returns; if it throws, the IOException
                        // branch reports ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                        return playlist;
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reports its own outcome: a PLAYLIST_SAVED broadcast on success, otherwise ERROR_SAVING
     * through broadcastError with the filename.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist != null
                && filename != null &&
                !"".equals(filename)
        ) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field so a CANCEL can flag it; onDestroy leaves it alone while the
            // status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) return;
            try {
                playlistFile.write(Audio48916_PlaylistManager.this, filename);
                // SAVED is set only after write returns without throwing.
                setStatus(PlaylistStatus.SAVED);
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
        // Reached when the playlist or filename was unusable or write threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Runs on the main thread when an intent arrives, so CANCEL takes effect at once instead of
     * waiting behind the job on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
            ACTION_CANCEL.equals(intent.getAction())) {
            // cancel operasi yang sedang berjalan; variable cancelled
            // hanya di-set true di onStartCommand
            cancelled = true;

            // batalkan I/O file
            if (playlistFile != null) playlistFile.state = CancelState.CANCELLED;
            // cancel expand playlist
            if (expander != null) expander.cancel();

            // super.onStartCommand still queues this CANCEL intent, and onHandleIntent treats it
            // as a no-op.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These helpers read the persisted status, so any component with a context can ask without
     * binding. Because SharedPreferences outlives the process, the value may come from an earlier
     * run.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reports the status field as it stands when called, so callers set the status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * commit() writes synchronously, so a readStatus call made after this returns already sees the
     * new status.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(STORE, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if no status was ever written. The stored string must name a PlaylistStatus
     * constant, since valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        if (settings != null
                && settings.contains(KEY_STATUS)
        ) {
            status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A write in progress (status SAVING) is left to finish. A pending or running read, and a
     * pending or running expander, are cancelled before the service is torn down.
     */
    @Override
    public void onDestroy() {
        // cancel operasi I/O
        if (status != PlaylistStatus.SAVING
                && (playlistFile != null)) {
            if (playlistFile.isPending()
                    || playlistFile.isRunning()
            ) {
                playlistFile.state = CancelState.CANCELLED;
            }
        }

        // cancel expand playlist
        if (expander != null) {
            if (expander.isRunning()
                    || expander.isPending()
            ) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }
}
