/*
 * Runs playlist load, expand and save requests one at a time on a background worker, driven by
 * intent actions and answered by broadcasts. Each handled action records a PlaylistStatus both in
 * a field and in private SharedPreferences, so other components can poll it through the static
 * readers and error broadcasts can report it. The in-memory playlist lives in a static field:
 * loading and expanding replace it, and saving writes it out. A cancel request is handled in
 * onStartCommand on the main thread, which flags the running store or expander and stops the
 * service; the worker checks those flags after each long step and discards its result.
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

public class Audio48932_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Each broadcast below is sent with CATEGORY_DEFAULT and carries EXTRA_FILENAME,
     * EXTRA_PLAYLIST_ID or EXTRA_STATUS depending on which one is sent.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_PLAYLIST_ID =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS =
        "com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS";

    /**
     * Names the private preferences file that setStatus writes and readStatus reads; the stored
     * status outlives the service instance, so the static readers report the last status written.
     */
    public static final String PREF_PLAYLIST_MANAGER =
        "com.briritor.devlancar.barokah354.Audio48932.PlaylistManager";

    public static final String PREF_STATUS = "STATUS";

    /**
     * Shared by every instance and by the static accessors; LOAD and EXPAND replace it on success,
     * SAVE writes it out, and EXPAND fails unless it is non-null.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread creates these while the main thread flags them from
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistExpander playlistExpander;

    private volatile PlaylistStatus status;
    /**
     * Set only by a cancel request; the worker checks it after a load finishes and before an
     * expansion starts.
     */
    private volatile boolean cancelled;

    public Audio48932_PlaylistManager() {
        super("Audio48932_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(final Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise it parses the stored name
     * back into the enum, so the stored text must match a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Flags unfinished work as cancelled so the worker discards it; the store is left alone while
     * the status is SAVING, so destroying the service does not mark a write under way as
     * cancelled, while the expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
            playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = CancelState.CANCELLED;
            }
        }

        if (playlistExpander != null &&
            (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Reads the playlist file and returns it only when the read succeeded and the file is fresh
     * enough; every other outcome returns null and leaves a status saying why, which the caller
     * forwards in its broadcast.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;

        // Stored in the field before reading so a cancel arriving on the main thread during the
        // read can flag this same store.
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // The clock is sampled before the read, so time spent reading does not count
                // toward the file's age.
                long currentMillis = System.currentTimeMillis();

                playlistStore.read(this, filename);
                // A cancelled or failed load returns null. A cancel leaves the status at LOADING,
                // as set by the caller; a failure sets ERROR_LOADING.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    if (playlistStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example with the default limit of 86400000 ms: a file stamped 90000000 ms
                    // ago gives 90000000 > 86400000 and is STALE; a stamp 5000 ms in the future
                    // gives -5000 and is also STALE; a maxAgeMillis of 0 or less skips the age
                    // test and always takes the fresh branch.
                    final long millisSinceFiled = currentMillis - playlistStore.timestamp;
                    // if age of playlist file is negative, or if it's older than
                    // the max allowed age: mark it as stale...
                    if (maxAgeMillis > 0 && (millisSinceFiled < 0 || millisSinceFiled > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // ...otherwise grab the loaded playlist from the file store
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (final FileNotFoundException e) {
                // playlist file not created yet
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                // Any other I/O error is reported as ERROR_LOADING; the exception is only printed.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename; a null playlist, a null
     * or empty filename, or an IOException from write all fall through to ERROR_SAVING and an
     * error broadcast carrying the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null &&
            filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistFile(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    return;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the preferences together; commit writes synchronously on the worker
     * thread, so anyone polling readStatus sees the new value before the next broadcast is sent.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        final SharedPreferences sharedPreferences = getSharedPreferences(PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    // Broadcasts the current status after an error or a cancellation.
    private void broadcastError(final String filename, final String playlistId) {
        // The status extra is read from the field, so every caller sets the status first; filename
        // and playlist id are added only when non-null.
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)   intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * Dispatches on the intent's action; an intent with no action or an unrecognised one does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours, the age limit used when the sender gives none.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !("".equals(filename))) {
                    // The cancel check below runs only after loading finishes, so a cancel during
                    // the read ends as CANCELLED_LOADING with an error broadcast rather than a
                    // loaded or not-loaded one.
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // throw the new loaded playlist away if in the meantime an async stop was
                    // requested
                    if (cancelled ||
                        (playlistStore != null && playlistStore.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                        // service is being destroyed
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    // make the loaded playlist the current one
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a fresh load replaces the shared playlist, and the FRESH status
                            // set by loadPlaylist stays; stale, missing or failed loads leave the
                            // previous playlist in place.
                            currentPlaylist = loadedPlaylist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist expandedPlaylist = null;

                // perform playlist expansion
                final Playlist playlist = currentPlaylist;
                // Kept outside the branch so the cancel and error broadcasts below can name the
                // source playlist, or omit the id when there is none.
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename does not clear this flag, because "".equals(null) is false;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING after the
                    // expansion has succeeded.
                    final boolean saveAfterExpanding =
                            !("".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // check if it was requested async stop
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(
                                playlist.getId(),
                                playlist.getName());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The source's owner, source, playlist mode and repeat mode are
                                // copied onto the builder, and tracks come from the four resource
                                // arrays, passed in the order files, titles, descriptions, track
                                // types.
                                expandedPlaylist = playlistExpander
                                    .setOwner(playlist.getOwner())
                                    .setSource(playlist.getSource())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .addTracks(
                                        files,
                                        titles,
                                        descriptions,
                                        trackTypes
                                    )
                                    .build();
                            }
                        }
                    }

                    // throw the new expanded playlist away if in the meantime an async stop was
                    // requested
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // service is being destroyed
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Checked after build returns, so work cancelled from onStartCommand or
                        // onDestroy while building is discarded and currentPlaylist keeps the
                        // unexpanded playlist.
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        // EXPANDED is set and broadcast before any save, so listeners learn of the
                        // new playlist even if the save then fails.
                        setStatus(PlaylistStatus.EXPANDED);

                        // notify that expansion has been done
                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the shared one before the broadcast
                            // is sent, so a receiver calling getCurrentPlaylist gets the new
                            // playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(broadcast);
                        }

                        // save the expanded playlist
                        if (saveAfterExpanding) {
                            // Saving runs within this same worker call, so its SAVED or
                            // ERROR_SAVING status replaces EXPANDED.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Stores whatever playlist is current when this intent is handled, which may be
                // one loaded or expanded by an earlier intent in the queue.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as soon as the intent is delivered, unlike onHandleIntent, so a
     * cancel can reach a load or expansion already in progress on the worker.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Set before flagging the store and expander so any check the worker makes from here
            // on sees the cancel.
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // Every intent, cancel included, is still passed to IntentService so it is queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
