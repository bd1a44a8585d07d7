/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome is reported by broadcast and also as a status name written to private shared
 * preferences, so the static helpers can read progress from any context. LOAD reads a file through
 * PlaylistFile, rejects it if it is older than the allowed age, and on success publishes it in the
 * static currentPlaylist. EXPAND builds a new playlist from that current one plus four
 * string-array resources and can then save it, while SAVE writes currentPlaylist to a file, so a
 * LOAD or setCurrentPlaylist must come before either. CANCEL is caught in onStartCommand on the
 * main thread, which flags the instance and stops any storage or expander still in use.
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

public class Audio48886_PlaylistManager extends IntentService {
	/**
	 * Last status set by this instance; setStatus mirrors it into preferences, onDestroy checks
	 * it, and error broadcasts carry its name.
	 */
	private volatile PlaylistStatus    status = PlaylistStatus.UNKNOWN;
	/**
	 * PlaylistFile of the latest load or save; volatile because onStartCommand and onDestroy
	 * change its state from the main thread while the worker thread reads it.
	 */
	private volatile PlaylistFile      storage;
	private volatile PlaylistExpander   expander;
	/**
	 * Set only by a CANCEL and never cleared here, so for the rest of this instance every LOAD
	 * with a filename reports CANCELLED_LOADING and every EXPAND that has a current playlist
	 * returns early.
	 */
	private volatile boolean           cancelled;
	/**
	 * Static so the playlist outlives the service instance, which stops once its queue drains; it
	 * is written by LOAD, EXPAND and setCurrentPlaylist and read by EXPAND and SAVE.
	 */
	private static   Playlist          currentPlaylist;

	public Audio48886_PlaylistManager() {
		super("Audio48886_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the loaded playlist or null and sets the matching status (FRESH, STALE, NOT_FOUND or
	 * ERROR_LOADING). A cancelled read leaves the status at LOADING for onHandleIntent to replace.
	 * The new PlaylistFile is stored in the field first so a CANCEL can reach the read.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null; // assume no good

		storage = new PlaylistFile();
		if (storage != null) {
			try {
				// The time is taken before the read, so the age is measured from when the read
				// began.
				final long currentTimeMillis = System.currentTimeMillis();
				storage.read(this, filename);
				// If the file reports cancelled or failed, null is returned. A failure sets
				// ERROR_LOADING; a cancel leaves the status to the caller.
				if (! (storage.isCancelled() || storage.isFailed())) {
					final long timespan = currentTimeMillis - storage.timestamp;
					// Example: maxAge 86400000 and a timestamp 90000000 ms old gives timespan
					// 90000000 > maxAge, so the result is STALE. A timestamp in the future, which
					// makes timespan negative, is also stale. A maxAge of 0 or less turns the age
					// check off.
					if (0 < maxAgeMillis && (0 > timespan || timespan > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						result = null; // stale data is no good
					} else {
						result = storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (! storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				result = null;
			}
		}

		return result;
	}

	/**
	 * Reads the status that setStatus persisted and returns UNKNOWN if none was ever stored. The
	 * stored value comes from name(), so valueOf maps it back to the same constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences p = context.getSharedPreferences("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager", Context.MODE_PRIVATE);
		if (p != null) {
			if (p.contains("STATUS")) {
				result = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Lets other code supply the playlist that later EXPAND and SAVE requests work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null filename or an empty filename goes straight to ERROR_SAVING and an
	 * error broadcast. A successful write sets SAVED, sends PLAYLIST_SAVED with the filename and
	 * returns before the error tail; an IOException falls through to that tail.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		final boolean isOkay = playlist != null && filename != null && !"".equals(filename);
		if (!isOkay) {
			// fall through, and broadcast error below
		} else {
			setStatus(PlaylistStatus.SAVING);

			// Replacing storage while the status is SAVING means onDestroy will not cancel this
			// write.
			storage = new PlaylistFile(playlist);
			if (storage == null) {
				return;
			} else {
				try {
					storage.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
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
	 * Keeps the field and the preference in step; commit writes synchronously, so the stored
	 * status is persisted before the next step runs.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences p = getSharedPreferences("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager", Context.MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString("STATUS", status.name());
				e.commit();
			}
		}
	}

	/**
	 * Takes its status from the field, so every caller sets the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These helpers read only the persisted status, so callers can query progress without a
	 * reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == Audio48886_PlaylistManager.getStatus(context);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = Audio48886_PlaylistManager.getStatus(context);
		return PlaylistStatus.LOADING   == status || PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = Audio48886_PlaylistManager.getStatus(context);
		return PlaylistStatus.SAVING    == status || PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running or pending load is cancelled, but a write under way while the status is SAVING
		// is left alone.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
			storage.state = CancelState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String s;
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String    filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
				// default maximum age is one day
				final long      maxAge   = intent.getLongExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A missing or empty filename skips the read entirely and reports ERROR_LOADING.
				if (filename != null && ! "".equals(filename)) {
					final Playlist  playlist = loadPlaylist(filename, maxAge);
					// The cancel check comes before the result, so a load cancelled by
					// onStartCommand never publishes a playlist. The expander check also catches a
					// cancel left over from an earlier expansion in this instance.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent intent2 = new Intent();
							intent2.setAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published before the broadcast, so a receiver
							// calling getCurrentPlaylist sees the new one.
							this.currentPlaylist = playlist;
							intent2.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intent2);
						}
					} else {
						// error occurred
						final Intent intent2 = new Intent();
						intent2.setAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
						// receivers can tell why loading failed.
						intent2.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
						intent2.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intent2);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlist_id = null;
				final Playlist  playlist = currentPlaylist;
				if (playlist != null) {
					playlist_id = playlist.getId();
					// Absent extras default to 0, which is not a valid resource id, so the sender
					// must supply all four.
					final int files_res_id       = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID"       , 0);
					final int titles_res_id      = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID"      , 0);
					final int descriptions_res_id= intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int track_types_res_id = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID" , 0);
					final String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
					// Saving needs the flag and a non-empty filename; a null filename passes this
					// test but is then rejected by savePlaylist with ERROR_SAVING.
					final boolean save   = (! "".equals(filename) && intent.getBooleanExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false));
					final Playlist  expandedPlaylist;
					// A cancelled instance stops here without building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						expandedPlaylist = null;
						return;
					} else if (playlist == null) {
						expandedPlaylist = null;
					} else {
						final Resources   resources = getResources();
						if (resources == null) {
							expandedPlaylist = null;
						} else {
							expander = new PlaylistExpander(playlist.getId(),playlist.getName());
							if (expander == null) {
								expandedPlaylist = null;
							} else {
								final String[]    files        = resources.getStringArray(files_res_id       );
								final String[]    titles       = resources.getStringArray(titles_res_id      );
								final String[]    descriptions = resources.getStringArray(descriptions_res_id);
								final String[]    trackTypes   = resources.getStringArray(track_types_res_id );
								// The expander copies owner, source and modes from the current
								// playlist and adds tracks from the four arrays; how the arrays
								// are paired is up to PlaylistExpander.
								expandedPlaylist = expander .setOwner(playlist.getOwner())
								                           .setSource(playlist.getSource())
								                           .setPlaylistMode(playlist.getPlaylistMode())
								                           .setRepeatMode(playlist.getRepeatMode())
								                           .addTracks(files,titles,descriptions,trackTypes)
								                           .build();
							}
						}
					}
					// A cancelled expander takes priority over a built result, so a cancelled
					// expansion is never published.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							final Intent intent2 = new Intent();
							intent2.setAction("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast.
							this.currentPlaylist = expandedPlaylist;
							intent2.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(intent2);
						}
						// The save runs after the expanded broadcast, so the status goes EXPANDED,
						// then SAVING, then SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist,filename);
						}
					}
				} else {
					// There is no current playlist, so there is nothing to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			} else if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.SAVE".equals(action)) {
				// Status becomes SAVING even if savePlaylist later rejects a missing playlist or
				// filename.
				setStatus(PlaylistStatus.SAVING);
				final Playlist  playlist = currentPlaylist;
				s = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist,s);
			} else if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.briritor.devlancar.barokah354.Audio48886.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
