/*
 * Runs the same queued load, expand and save service, using its own preferences name and its own
 * action and broadcast strings, while its extra keys are the same strings that
 * Audio48813_PlaylistManager uses. LOAD reads a PlaylistFile, drops it when it is too old, and
 * publishes a fresh result through the static currentPlaylist. EXPAND rebuilds that playlist from
 * string-array resources and may save it afterwards; SAVE writes the current playlist. Every
 * status change is written to a volatile field and committed to SharedPreferences so that static
 * readers can poll progress. CANCEL is handled in onStartCommand on the main thread, which flags
 * whichever PlaylistFile or PlaylistExpander is in flight.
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

public class Audio48879_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance for the life of the process; it changes only on a successful load
	 * or expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
	 * hence volatile.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent and never cleared within this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * broadcastError sends this value, so each error path sets its status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio48879_PlaylistManager() {
		super("Audio48879_PlaylistManager");
	}

	//-------------------------------------------------------------------------
	// Static methods to retrieve and update the singleton Playlist object
	// ("currentPlaylist") and to read the stored status
	//-------------------------------------------------------------------------
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Yields UNKNOWN until setStatus has stored something. The stored text always comes from
	 * name(), which keeps valueOf from throwing IllegalArgumentException on values this class
	 * wrote.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = context.getSharedPreferences("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The result comes from the persisted value, so it is available to any context without
	 * binding, and it may be left over from an earlier run.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean retval = false;
		
		PlaylistStatus status = readStatus(context);
		retval = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

		return retval;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean retval = false;
		
		PlaylistStatus status = readStatus(context);
		retval = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);

		return retval;
	}

	//-------------------------------------------------------------------------
	// Private methods used by onHandleIntent() to perform the various actions
	// this service might be asked to do
	//-------------------------------------------------------------------------
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Returns null unless the file loads without being cancelled or failing and is fresh
		// enough. A cancelled load leaves the status unchanged; a failed one sets ERROR_LOADING.
		Playlist playlist = null;
		// Assigned before the read so that a concurrent CANCEL or onDestroy can mark this read
		// cancelled.
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Taken before the read, so a slow read is not counted as age. Example: maxAge
				// 3600000 with a file stamped 2 hours ago gives age 7200000 > 3600000, so STALE. A
				// future timestamp gives a negative age, also STALE. A maxAge of 0 or less never
				// marks a file stale.
				long now = System.currentTimeMillis();
				playlistFile.read(this, filename);
				if (! (playlistFile.isCancelled() || playlistFile.isFailed())) {
					long age = now - playlistFile.timestamp;
					if ((maxAge > 0) && (age < 0 || age > maxAge)) {
						// we will ignore a file that is "too old"
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// if file was not found, then we will return null for the playlist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// suppress the error for now and return null for the playlist
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * commit() blocks until the value is written, so the status is stored before the broadcast
	 * that follows it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Updating Shared Pref 
		SharedPreferences sharedPrefs = getSharedPreferences("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. An IOException during
	 * the write ends in the same error broadcast. Success returns early after PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// store this playlist to a file
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
				
			try {
				playlistFile.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent buzz = new Intent();
				buzz.setAction("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.broadcast.PLAYLIST_SAVED");
				buzz.addCategory(Intent.CATEGORY_DEFAULT);
				buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(buzz);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} 

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	

	/**
	 * Reports the current status plus whichever of filename and playlist ID are non-null.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent buzz = new Intent();
		buzz.setAction("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.broadcast.ERROR");
		buzz.addCategory(Intent.CATEGORY_DEFAULT);
		buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());

		if (fileName != null) {
			buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", fileName);
		}

		if (playlistID != null) {
			buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}

		sendBroadcast(buzz);
	}

	//-------------------------------------------------------------------------
	// Overridden methods of IntentService
	//-------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Not while SAVING: a write in progress is not interrupted on destruction, but a pending or
	 * running read is.
	 */
	@Override
	public void onDestroy() {
		// cancel any loading or expanding that is still in progress
		if (status != PlaylistStatus.SAVING && 
			playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = CancelState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		// Actions other than the four handled here do nothing.
		if ("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.action.LOAD".equals(action)) {
			// Persisted before reading, so isLoadingOrExpanding is true for the whole load.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
			// Without the extra, a file may be up to 86400000 ms old, which is one day.
			final long maxAge = intent.getLongExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			if (filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAge);
				// A load cancelled midway is treated as cancelled even when a playlist came back,
				// and the result is dropped.
				if (!cancelled && 
					(playlistFile == null || !playlistFile.isCancelled()) &&
					(playlistExpander == null || !playlistExpander.isCancelled())) {
					if (playlist != null) {
						if (playlist != null) {
							Intent buzz = new Intent();
							buzz.setAction("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.broadcast.PLAYLIST_LOADED");
							buzz.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast goes out, so receivers can read it
							// immediately.
							currentPlaylist = playlist;
							buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(buzz);
						}
					} else {
						// Reached with status already STALE, NOT_FOUND or ERROR_LOADING as set by
						// loadPlaylist.
						Intent buzz = new Intent();
						buzz.setAction("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						buzz.addCategory(Intent.CATEGORY_DEFAULT);
						// STALE, NOT_FOUND or ERROR_LOADING.
						buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
						buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(buzz);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else {
				// A null or empty filename is a load error; FILENAME is omitted only when the
				// filename is null.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		} else if ("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.action.EXPAND".equals(action)) {
			// Without a current playlist there is nothing to expand, so the error carries no ID.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			Playlist oldPlaylist = currentPlaylist;
			if (oldPlaylist != null) {
				String playlistID = oldPlaylist.getId();
				// Each ID defaults to 0, which is not a valid resource ID, so getStringArray would
				// throw Resources.NotFoundException; all four must be supplied.
				int filesStringArrayResID = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesStringArrayResID = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsStringArrayResID = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesStringArrayResID = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
				// An empty filename forces no save. A null one still honours the flag, and
				// savePlaylist then fails with ERROR_SAVING.
				boolean saveAfterExpanding = "".equals(filename)
						? false
						: intent.getBooleanExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						
				if (!cancelled && oldPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// construct a new playlist from the string array resources
						playlistExpander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
						if (playlistExpander != null) {
							String[] filenames = resources.getStringArray(filesStringArrayResID);
							String[] titles = resources.getStringArray(titlesStringArrayResID);
							String[] descriptions = resources.getStringArray(descriptionsStringArrayResID);
							String[] trackTypes = resources.getStringArray(trackTypesStringArrayResID);

							// Carries over the old playlist's identity and settings and replaces
							// only the tracks.
							playlist = playlistExpander.setOwner(oldPlaylist.getOwner()).setSource(oldPlaylist.getSource()).setPlaylistMode(oldPlaylist.getPlaylistMode()).setRepeatMode(oldPlaylist.getRepeatMode())
									.addTracks(filenames, titles, descriptions, trackTypes).build();
						}
					}						
				} else {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.getId());
					return;
				}
				
				// A cancel during the build outranks a successful build.
				if ((playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent buzz = new Intent();
						buzz.setAction("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						buzz.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before broadcasting PLAYLIST_EXPANDED, so receivers see the
						// expanded playlist.
						currentPlaylist = playlist;
						buzz.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(buzz);
						
						// Saving afterwards moves status on from EXPANDED to SAVING, then SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if ("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// A null current playlist leads savePlaylist to ERROR_SAVING.
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, filename);
		} else if ("com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.action.CANCEL".equals(action)) {
			// nothing to do here; cancelling is handled in onStartCommand()
		}
	}

	/**
	 * Acts on CANCEL before the intent is queued, so the request already running sees the flags.
	 * super still queues the intent, and it is later ignored in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.briritor.devlancar.barokah354.Audio48879.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				// Flags the file whether it is reading or writing, unlike onDestroy, which spares
				// a save.
				playlistFile.state = CancelState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

};
