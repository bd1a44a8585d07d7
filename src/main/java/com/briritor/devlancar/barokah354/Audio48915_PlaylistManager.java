/*
 * Serves load, expand and save requests for playlists on an IntentService worker thread, one
 * intent after another, while CANCEL intents are intercepted on the main thread in onStartCommand.
 * Progress is kept as a PlaylistStatus in a field and in a private preferences file, so the static
 * is* helpers can report it through readStoredStatus. A static playlist is replaced after each
 * successful load or expand and is the input to later EXPAND and SAVE requests, and each outcome
 * goes out as a broadcast.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio48915_PlaylistManager extends IntentService
{
	/**
	 * Static, so every caller in the process shares it and it survives the service instance; only
	 * a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set on the main thread and polled on the worker, hence volatile; it is never reset here, so
	 * each later LOAD or EXPAND in this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * These keep the current job reachable from onStartCommand and onDestroy on the main thread,
	 * so they can mark it cancelled while the worker runs it.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile fileStore;
	
	/**
	 * Holds the last status set; the error and not-loaded broadcasts report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio48915_PlaylistManager() 
	{
		super(Audio48915_PlaylistManager.class.getSimpleName());
    }

	static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
	
	/**
	 * Yields a playlist only if the read finishes without cancel or failure and the file is no
	 * older than oldestAllowed; any other case yields null, with the status telling why. Example:
	 * with a limit of 86,400,000, a file stamped 3,600,000 ms before now is FRESH, while one
	 * stamped 90,000,000 ms before now is STALE.
	 */
	private Playlist loadPlaylist(String fileName, long oldestAllowed)
	{
		Playlist playlist = null;
		
    	try
    	{
    		fileStore = new PlaylistFile();
    		if (fileStore != null)
    		{
		    	long now = System.currentTimeMillis();
		    	
				fileStore.read(this, fileName);
				// If the load was cancelled, status stays LOADING and null is returned. A failure
				// without throwing sets ERROR_LOADING and null is returned.
				if (!fileStore.isCancelled() && !fileStore.isFailed())
				{				
					// A non-positive limit accepts a file of any age
					long fileAge = now - fileStore.timestamp;
					// A timestamp in the future makes the age negative, which is STALE unless the
					// limit is non-positive.
					if ((oldestAllowed <= 0) || ((fileAge >= 0) && (fileAge <= oldestAllowed)))
					{
						playlist = fileStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (fileStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
    		}
		}
    	catch (FileNotFoundException e)
		{
    		// This catch precedes the IOException one because FileNotFoundException extends it; a
    		// missing file becomes NOT_FOUND.
    		setStatus(PlaylistStatus.NOT_FOUND);    		
		}
    	catch (IOException e)
		{
    		e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
    	
    	return playlist;
	}
	
	/**
	 * Uses the key written by setStatus and yields UNKNOWN while none is stored; valueOf throws
	 * IllegalArgumentException if the stored text matches no constant.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref = context.getSharedPreferences("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager", Context.MODE_PRIVATE);
		if ((sharedPref != null) && sharedPref.contains("STATUS"))
		{
			result = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Audio48915_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty name, or an IOException all end in ERROR_SAVING with an
	 * error broadcast; the return after PLAYLIST_SAVED keeps a success from reaching that code.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
    {
		if ((playlist != null) && (fileName != null) && (fileName.equals("") == false))
		{
			// SAVING makes onDestroy leave this write unflagged.
			setStatus(PlaylistStatus.SAVING);
			
			fileStore = new PlaylistFile(playlist);
			if (fileStore != null)
			{
				try
				{
					fileStore.write(this, fileName);
					
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
			        intent.setAction("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.broadcast.PLAYLIST_SAVED");
			        intent.addCategory(Intent.CATEGORY_DEFAULT);
			        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", fileName);
			        sendBroadcast(intent);
			        
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);		
		broadcastError(fileName, null);
    }
	
	/**
	 * commit stores synchronously on the calling thread, so field and stored value agree before
	 * the next step.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		
		SharedPreferences sharedPref = getSharedPreferences("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null)
		{
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reports the current status name, so setStatus must be called with the error status first;
	 * the file name and id extras appear only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent = new Intent();
        intent.setAction("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
        {
        	intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null)
        {
        	intent.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
	}
	
	/**
	 * Built on the stored status, which remains after the service stops, so these work with no
	 * instance alive.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStoredStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStoredStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStoredStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
    	// A job that is pending or running is marked cancelled unless status is SAVING.
    	if ((status != PlaylistStatus.SAVING) &&
			(fileStore != null) && (fileStore.isPending() || fileStore.isRunning()))
		{
			fileStore.state = CancelState.CANCELLED;			
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
	    }
		
		super.onDestroy();
    }
    
    /**
     * Every action stores its in-progress status before any file or resource work, so the is*
     * helpers see it at once; a null intent or an unknown action is a no-op.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            
            if ("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.action.LOAD".equals(action))
            {
            	setStatus(PlaylistStatus.LOADING);

            	String fileName = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
            	// The age limit defaults to one day, 86,400,000 ms, when the extra is missing.
            	long oldestAllowed = intent.getLongExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            	
            	if ((fileName == null) || (fileName.equals("")))
            	{
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(fileName, null);
            		
            		return;
            	}
		
            	Playlist playlist = loadPlaylist(fileName, oldestAllowed);
            	// Checked after loadPlaylist so a CANCEL during the read overrides any result;
            	// expander may be left over from an earlier EXPAND in this instance, and its
            	// cancelled state is counted as well.
            	if ((cancelled == true) || 
            		((fileStore != null) && (fileStore.isCancelled())) ||
            		((expander != null) && (expander.isCancelled())))
            	{
    				setStatus(PlaylistStatus.CANCELLED_LOADING);
    				broadcastError(fileName, null);
            	}
            	else
            	{
	                if (playlist != null)
	                {
	            		if (playlist != null)
	    		        {
	    		        	Intent broadcast = new Intent();
	    		            broadcast.setAction("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    		            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    		            // Replaced before broadcasting so a receiver that calls
	    		            // getCurrentPlaylist gets this playlist.
	    		            setCurrentPlaylist(playlist);
	    		            broadcast.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", fileName);
	    		            sendBroadcast(broadcast);
	    		        }
	                }
		            else
		            {
					    Intent broadcast = new Intent();
			            broadcast.setAction("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					    // This status tells receivers why nothing loaded: STALE, NOT_FOUND
					    // or ERROR_LOADING.
					    broadcast.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS", status.name());
		            	broadcast.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME", fileName);
					    sendBroadcast(broadcast);
		            }
            	}
            }

	        else if ("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.action.EXPAND".equals(action))
	        {
	            setStatus(PlaylistStatus.EXPANDING);

	            Playlist playlist = getCurrentPlaylist();
	            if (playlist != null)
	            {
	            String playlistId = playlist.getId();

	        	// Each id refers to a string array in the app resources and is 0 when its extra is
	        	// missing.
	        	int files_res_id = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILES_RES_ID", 0);
	            int titles_res_id = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TITLES_RES_ID", 0);
	            int descriptions_res_id = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	            int track_types_res_id = intent.getIntExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

	            String fileName = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
        		boolean savePlaylist = intent.getBooleanExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        		// Example: a true flag with name "" yields false; a true flag with a null name
        		// yields true, and savePlaylist then fails with ERROR_SAVING.
        		savePlaylist = (!"".equals(fileName) && (savePlaylist == true));
        		
            	Playlist expanded = null;

            	if (cancelled == true)
		        {
	            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            	broadcastError(null, playlist.getId());
	            	return;
		        }		                	
	            else if (playlist != null)
		        {
	            	Resources resources = getResources();
	                if (resources != null)
	                {
	                	// Assigned before build begins so a CANCEL or onDestroy during build can
	                	// cancel it.
	                	expander = new PlaylistExpander(playlist.getId(), playlist.getName());
	                	if (expander != null)
				        {
	                		String [] files = resources.getStringArray(files_res_id);
				            String [] titles = resources.getStringArray(titles_res_id);
				            String [] descriptions = resources.getStringArray(descriptions_res_id);
				            String [] track_types = resources.getStringArray(track_types_res_id);
	
	                		// Carries owner, source, playlist mode and repeat mode over from the
	                		// current playlist and adds the tracks from the four arrays; build can
	                		// return null.
	                		expanded =
	                			expander
	    				            .setOwner(playlist.getOwner())
	    					        .setSource(playlist.getSource())
	    							.setPlaylistMode(playlist.getPlaylistMode())
	    					        .setRepeatMode(playlist.getRepeatMode())
	    							.addTracks(files, titles, descriptions, track_types)
	    							.build();
	                	}
	                }
		        }
	            
	            // The cancel test comes first, so a cancel during build gives CANCELLED_EXPANDING
	            // even when build returned a playlist.
	            if ((expander != null) && (expander.isCancelled() == true))
	            {
	            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            	broadcastError(null, playlistId);
	            }
		        else if (expanded != null)
		        {
		        	setStatus(PlaylistStatus.EXPANDED);
		        	
		        	if (expanded != null)
			        {
			        	Intent intent2 = new Intent();
			            intent2.setAction("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			            intent2.addCategory(Intent.CATEGORY_DEFAULT);
			            setCurrentPlaylist(expanded);
			            intent2.putExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
			            sendBroadcast(intent2);
			        }
		        	
		        	if (savePlaylist)
		        	{
		        		// Happens on the same worker after the EXPANDED broadcast and moves status
		        		// to SAVED or ERROR_SAVING.
		        		savePlaylist(expanded, fileName);
		        	}
		        }
	            else
	            {
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, playlistId);
	            }
	            }
	            else
	            {
	            	// Without a current playlist, the error broadcast has no file name and no id.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);	            	
	            }
	        }

	        else if ("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.action.SAVE".equals(action))
	        {
	        	// Set before savePlaylist validates its inputs, so a null current playlist goes
	        	// from SAVING to ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);

        		String fileName = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.FILENAME");
	        	
	        	savePlaylist(getCurrentPlaylist(), fileName);
	        }

            else if ("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.action.CANCEL".equals(action))
            {
            	// Cancellation is handled in onStartCommand
            	;
            }
        }
    }
    
    /**
     * Called on the main thread before the intent joins the queue, so a CANCEL can reach a request
     * still running on the worker; the intent is then passed to super and ignored when it reaches
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if ((intent != null) && ("com.briritor.devlancar.barokah354.Audio48915.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    	{
	    	cancelled = true;
	    	
	    	if (fileStore != null)
			{
				fileStore.state = CancelState.CANCELLED;
			}
	    	
			if (expander != null)
			{
				expander.cancel();
		    }
			
			// stopSelf requests that the system stop the service, which results in onDestroy.
			stopSelf();
    	}

    	return super.onStartCommand(intent, flags, startId);
    }
}
