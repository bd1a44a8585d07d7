/*
 * Handles queued playlist jobs on an IntentService worker thread and reports results by broadcast;
 * its action, broadcast and store names differ from Audio48916_PlaylistManager, but its extra keys
 * are the same. A LOAD reads a playlist file and keeps it only when it is within the age limit. An
 * EXPAND rebuilds the current playlist with tracks from string-array resources, and a SAVE writes
 * the current playlist out. All three go through the static currentPlaylist, so it must be filled
 * by LOAD or setCurrentPlaylist first. Each step stores a PlaylistStatus in a field and in
 * SharedPreferences for the static queries, and a CANCEL is handled immediately in onStartCommand.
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

public class Audio48917_PlaylistManager extends IntentService {
    /**
     * SharedPreferences name for the persisted status, used by both setStatus and readStatus.
     */
    private static final String STORE = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * The only actions onHandleIntent responds to; others fall through every branch without
     * effect.
     */
    private static final String ACTION_LOAD = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.action.CANCEL";

    /**
     * All are broadcast with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED include EXTRA_STATUS
     * with the status name.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.briritor.devlancar.barokah354.Audio48917.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys are identical to those in Audio48916_PlaylistManager.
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
     * 24 hours in milliseconds (24 × 3,600,000); the limit used when a LOAD intent gives no max
     * age.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * volatile because the main thread (onStartCommand, onDestroy) writes these while the worker
     * thread in onHandleIntent reads them.
     */
    private volatile PlaylistFile playlistFile; // can be cancelled by long term file I/O
    private volatile PlaylistExpander expander; // can be cancelled while long task expanding
    private volatile boolean cancelled;
    /**
     * One playlist per process for this class, shared by all instances; LOAD and EXPAND overwrite
     * it on success and SAVE persists it.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirror of the persisted status; the error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    public Audio48917_PlaylistManager() {
        super("Audio48917_PlaylistManager");
    }

    /**
     * Called on the IntentService worker thread for one intent at a time, so jobs never overlap; a
     * cancel request is handled in onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();

        if (    ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // No file is touched when the filename is missing or empty; the job ends with
            // ERROR_LOADING.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist;
            playlist = loadPlaylist(filename, maxAge);
            // A cancel from any source discards the load result. A cancelled read leaves the
            // status at LOADING, so CANCELLED_LOADING is set here.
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
                    // Set before sendBroadcast so receivers reading getCurrentPlaylist get this
                    // playlist.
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
                // Reports the reason loadPlaylist stored: NOT_FOUND, STALE or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
        }
        else if (    ACTION_EXPAND.equals(action)) {
            // Needs currentPlaylist from a prior LOAD or setCurrentPlaylist; without it the job
            // ends with ERROR_EXPANDING.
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
                // All four ids must refer to string-array resources; a missing extra gives 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the "" check, so when the flag is set the save is
                // attempted and savePlaylist reports ERROR_SAVING.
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
                        // Assigned to the field so a CANCEL or onDestroy can reach the expander
                        // during the build.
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
                // Checking cancellation first means a cancelled build never replaces
                // currentPlaylist, even when build() produced a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                // expand berhasil
                else if (playlist != null) {
                    // EXPANDED is recorded before the broadcast and the optional save, so any save
                    // status comes after it.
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
            // Persists the current playlist as it is now; a null playlist or unusable filename
            // yields ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (    ACTION_CANCEL.equals(action)) {
            // load, save serta expanding cancelable; onStartCommand telah mengatasi ini
        }
    }

    /**
     * The most recent playlist loaded, expanded or set in this process, or null.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code install the playlist for EXPAND or SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Gives back a playlist only for a successful, fresh read. Otherwise it returns null with
     * NOT_FOUND, STALE or ERROR_LOADING, or with the status still LOADING after a cancel.
     */
    private Playlist loadPlaylist(final String filename, long maxAge)
    {
        // Placed in the field so onStartCommand can cancel the read in progress.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Captured before reading so the age is measured from the start of the read.
                long now = System.currentTimeMillis();
                playlistFile.read(Audio48917_PlaylistManager.this, filename);
                if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
                    // Example: a timestamp 7,200,000 ms old with the default limit is within
                    // 86,400,000, so FRESH. One older than 24 hours, or stamped after now
                    // (negative age), is STALE, unless maxAge ≤ 0 turns the check off.
                    long age = now - playlistFile.timestamp;
                    if (maxAge <= 0     // max age disabled
                            || (age >= 0 && age <= maxAge)  // in the defined range
                    ) {
                        // load playlist dari file
                        Playlist playlist = playlistFile.toPlaylist(Audio48917_PlaylistManager.this);
                        // FRESH is stored only after toPlaylist returns, so if it throws an
                        // IOException the catch reports ERROR_LOADING.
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
     * Sends PLAYLIST_SAVED on success; every other path ends in ERROR_SAVING with the filename.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist != null
                && filename != null &&
                !"".equals(filename)
        ) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so a CANCEL can reach the write; onDestroy skips it while the
            // status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) return;
            try {
                playlistFile.write(Audio48917_PlaylistManager.this, filename);
                // Only reached when write returned without an exception.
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
        // Shared exit for an unusable playlist or filename and for a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Runs on the main thread for each start request, so a CANCEL interrupts the job on the worker
     * thread right away.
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

            // The CANCEL intent is still passed to super.onStartCommand and queued, where
            // onHandleIntent ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These read the status from SharedPreferences, so any context can query it; the stored value
     * survives the process and may date from an earlier run.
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
     * Sends whatever the status field holds, so each caller sets the failure status beforehand.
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
     * Updates the field and persists the name with a synchronous commit(), so readStatus sees it
     * as soon as this returns.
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
     * Returns UNKNOWN when nothing is stored. Otherwise valueOf needs the stored name to match a
     * PlaylistStatus constant, or it throws IllegalArgumentException.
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
     * Pending or running reads and expansions are cancelled on teardown, but a write under way
     * (status SAVING) is allowed to finish.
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
