/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through the BROADCAST_ actions below. A playlist that loads or expands
 * successfully is kept in the static currentPlaylist, which later expand and save requests read,
 * so those requests need an earlier load, expand or setCurrentPlaylist call. Each stage change
 * passes through updateStatus, which sets the volatile field and commits the status name to this
 * class's own preferences, so the static query helpers can follow progress from any Context. A
 * cancel intent is handled in onStartCommand, on the main thread, by flagging the active
 * PlaylistFile or PlaylistExpander; the worker checks those flags after loading or before and
 * after expanding.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio48956_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives any single service instance while the process lives. It is set after
	 * a successful load or expand and read by expand and save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set only by a cancel intent and never reset, so every later load or expand on this instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the builder and file object of the current request so onStartCommand and onDestroy,
	 * which run on the main thread, can cancel them; volatile makes the worker's latest assignment
	 * visible there.
	 */
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistFile playlistStore;
	/**
	 * In-memory copy of the last status written by updateStatus; broadcasts read it to name the
	 * failed stage, and onDestroy reads it to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio48956_PlaylistManager() {
		super("Audio48956_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Returns a Playlist only when the stored timestamp is within maxAge; otherwise returns null
	 * with STALE, NOT_FOUND or ERROR_LOADING as the status. A read that ends cancelled but not
	 * failed sets no status here, and the caller's cancel check takes over.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null; long loadStartTime, now, age;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// The clock is read before the file, so time spent reading is not counted in the
				// age.
				now = System.currentTimeMillis();
				playlistStore.read(this, filename);
				if ((!playlistStore.isCancelled()) && (!playlistStore.isFailed())) {
					loadStartTime = playlistStore.timestamp;
					// Example: with maxAge 86,400,000 ms, a file stamped 90,000,000 ms ago is too
					// old and ends STALE. A future timestamp gives a negative age, which is also
					// rejected unless maxAge is non-positive.
					age = now - loadStartTime;

					// A non-positive maximum age accepts a playlist of any age
					if ((maxAge <= 0) || (age >= 0 && age <= maxAge)) {
						playlist = playlistStore.toPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
					else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistStore.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException ex) {
				// FileNotFoundException extends IOException, so this catch must come first to
				// report NOT_FOUND instead of ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Reads the persisted status, so it works from any component even after the service has
	 * stopped. Returns UNKNOWN when nothing is stored; a stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistManagerPreferences = context.getSharedPreferences(Audio48956_PlaylistManager.PREFERENCES_NAME,MODE_PRIVATE);
		if (playlistManagerPreferences != null) {
			if (playlistManagerPreferences.contains(Audio48956_PlaylistManager.PREFERENCE_KEY_STATUS)) {
				status = PlaylistStatus.valueOf(playlistManagerPreferences.getString(Audio48956_PlaylistManager.PREFERENCE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}
	
	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }

	/**
	 * Succeeds with a PLAYLIST_SAVED broadcast carrying the filename. A null playlist, a null or
	 * empty filename, or an IOException ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		}
		else {
			// Repeated because the expand path arrives here with EXPANDED as the status; onDestroy
			// needs SAVING to leave the write running.
			updateStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.write(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(Audio48956_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(Audio48956_PlaylistManager.KEY_FILENAME,filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename,null);
				}
			}
		}
	}

	/**
	 * commit is synchronous, so the persisted status is written before any broadcast that follows.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences playlistManagerPreferences = getSharedPreferences(Audio48956_PlaylistManager.PREFERENCES_NAME,MODE_PRIVATE);
		if (playlistManagerPreferences != null) {
			SharedPreferences.Editor playlistManagerPreferencesEditor = playlistManagerPreferences.edit();
			if (playlistManagerPreferencesEditor != null) {
				playlistManagerPreferencesEditor.putString(Audio48956_PlaylistManager.PREFERENCE_KEY_STATUS,status.name());
				playlistManagerPreferencesEditor.commit();
			}
		}
	}

	/**
	 * The status extra tells receivers which stage failed; filename and playlistId are added only
	 * when non-null, so either may be missing.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audio48956_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audio48956_PlaylistManager.KEY_PLAYLIST_MANAGER_STATUS,status.name());
		if (filename != null) { intent.putExtra(Audio48956_PlaylistManager.KEY_FILENAME,filename); }
		if (playlistId != null) { intent.putExtra(Audio48956_PlaylistManager.KEY_PLAYLIST_ID,playlistId); }
		sendBroadcast(intent);
	}

	/**
	 * These checks read the persisted status rather than the instance field, so a ContextWrapper
	 * is enough. Finished states such as EXPANDED or SAVED count as neither.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding;
		PlaylistStatus status;
		expanding = false;
		status = Audio48956_PlaylistManager.readStatus(context);
		if (status == PlaylistStatus.EXPANDING) { expanding = true; }

		return expanding;
	}

	/**
	 * LOADING and EXPANDING are the two stages that end by replacing the current playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean loadingOrExpanding;
		PlaylistStatus status;
		loadingOrExpanding = false;
		status = Audio48956_PlaylistManager.readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) { loadingOrExpanding = true; }

		return loadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean savingOrExpanding;
		PlaylistStatus status;
		savingOrExpanding = false;
		status = Audio48956_PlaylistManager.readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) { savingOrExpanding = true; }

		return savingOrExpanding;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A pending or running read is cancelled on destroy, but the file object is left alone
		// while the status is SAVING.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = CancelState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService hands intents to this method one after another on a single worker thread, so
	 * requests never overlap. Each load, expand or save request ends with at least one broadcast
	 * reporting its outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		int filesResId, titlesResId, descriptionsResId, trackTypesResId;
		long maxAge;
		String action, tempFilename, filename, playlistId;
		Playlist playlist, originalPlaylist;
		boolean saveAfterExpanding = false;
		Resources resources;
		String[] files, titles, descriptions, trackTypes;
		Intent broadcast;
		
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(KEY_FILENAME);
				// 1000*60*60*24 = 86,400,000 ms, which fits in an int before widening. A value of
				// 0 or less disables the age check in loadPlaylist.
				maxAge = intent.getLongExtra(KEY_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24 * 1); // 1 day
				playlist = null;
				
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after the read, so a cancel during the read
					// discards even a good load. playlistExpander may still hold a builder from an
					// earlier expand, and its cancelled state counts too.
					if ((cancelled) || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Set before broadcasting, so receivers calling getCurrentPlaylist
								// get the new playlist.
								Audio48956_PlaylistManager.setCurrentPlaylist(playlist);
								
								broadcast.putExtra(Audio48956_PlaylistManager.KEY_FILENAME,filename);
								sendBroadcast(broadcast);
							}
						}
						else {
							// With no cancel, a null result means loadPlaylist set STALE,
							// NOT_FOUND or ERROR_LOADING, and that status is sent here.
							broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(Audio48956_PlaylistManager.KEY_PLAYLIST_MANAGER_STATUS,status.name());
							broadcast.putExtra(KEY_FILENAME,filename);
							sendBroadcast(broadcast);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// With no current playlist the request fails immediately with ERROR_EXPANDING and
				// no filename or id.
				originalPlaylist = Audio48956_PlaylistManager.getCurrentPlaylist();
				if (originalPlaylist != null) {
					playlistId = originalPlaylist.getId();
					// A missing id reads as 0, which names no resource, so getStringArray would
					// throw Resources.NotFoundException.
					filesResId = intent.getIntExtra(KEY_FILES_RES_ID,0);
					titlesResId = intent.getIntExtra(KEY_TITLES_RES_ID,0);
					descriptionsResId = intent.getIntExtra(KEY_DESCRIPTIONS_RES_ID,0);
					trackTypesResId = intent.getIntExtra(KEY_TRACK_TYPES_RES_ID,0);
					tempFilename = intent.getStringExtra(KEY_FILENAME);
					if (!"".equals(tempFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(KEY_SAVE_AFTER_EXPANDING,false);
					}

					playlist = null;
					// A cancel already flagged on this instance stops the request before any
					// resources are read.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,originalPlaylist.getId());
						return;
					}
					else {
						if (originalPlaylist != null) {
							resources = getResources();
							if (resources != null) {
								// A new builder is made for each request and kept in the field, so
								// a cancel during addTracks or build can reach it. It keeps the
								// original's id, owner, source and modes, and adds tracks from the
								// four arrays.
								playlistExpander = new PlaylistExpander(originalPlaylist.getId(),originalPlaylist.getOwner());
								if (playlistExpander != null) {
									files = resources.getStringArray(filesResId);
									titles = resources.getStringArray(titlesResId);
									descriptions = resources.getStringArray(descriptionsResId);
									trackTypes = resources.getStringArray(trackTypesResId);
									playlist = playlistExpander.setOwner(originalPlaylist.getOwner())
											.setSource(originalPlaylist.getSource())
											.setPlaylistMode(originalPlaylist.getPlaylistMode())
											.setRepeatMode(originalPlaylist.getRepeatMode())
											.addTracks(files,titles,descriptions,trackTypes)
											.build();
								}
							}
						}
					}

					// Cancellation is checked before the result, so a cancelled build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					}
					else if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							Audio48956_PlaylistManager.setCurrentPlaylist(playlist);
							
							broadcast.putExtra(Audio48956_PlaylistManager.KEY_PLAYLIST_ID,playlist.getId());
							sendBroadcast(broadcast);
						}

						// Saving follows the expanded broadcast, so receivers see
						// PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(playlist,tempFilename);
						}
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the filename is validated; savePlaylist then sets the final
				// status.
				updateStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(KEY_FILENAME);
				savePlaylist(Audio48956_PlaylistManager.getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it. A cancel
	 * therefore acts here, while earlier work still runs, instead of waiting behind that work in
	 * the queue. After the flags are set and stopSelf is called, the cancel intent is still passed
	 * to super.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId){
		String action;
		
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
			    if(playlistStore != null) {
			    	playlistStore.state = CancelState.CANCELLED;
			    }
			    if(playlistExpander != null) {
			    	playlistExpander.cancel();
			    }
			    stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * These action strings include the class name, while the extra keys below use a shared prefix
	 * without it.
	 */
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED =  "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR =  "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.broadcast.ERROR";
	
	/**
	 * A start intent whose action matches none of these is ignored.
	 */
	private static final String ACTION_LOAD = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager.action.CANCEL";
		
	private static final String KEY_FILENAME = "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME";
	private static final String KEY_FILES_RES_ID =  "com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID";
	private static final String KEY_DESCRIPTIONS_RES_ID =  "com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * Read with getLongExtra, so callers must store a long; an int under this key falls back to
	 * the one-day default.
	 */
	private static final String KEY_MAX_AGE_MILLISECS = "com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String KEY_PLAYLIST_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID";
	private static final String KEY_PLAYLIST_MANAGER_STATUS = "com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS";
	private static final String KEY_SAVE_AFTER_EXPANDING = "com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String KEY_TITLES_RES_ID =  "com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID";
	private static final String KEY_TRACK_TYPES_RES_ID = "com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Preference file that holds only the persisted status, under PREFERENCE_KEY_STATUS.
	 */
	private static final String PREFERENCES_NAME = "com.briritor.devlancar.barokah354.Audio48956.PlaylistManager";
	private static final String PREFERENCE_KEY_STATUS = "STATUS";
}
