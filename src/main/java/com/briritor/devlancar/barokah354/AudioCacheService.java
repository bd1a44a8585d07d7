package com.briritor.devlancar.barokah354;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * To work with Service, you need to create an API between the Service and Activity.
 *
 * see {@link com.briritor.devlancar.barokah354.CacheBinder}
 */
public class AudioCacheService extends Service implements CacheStore
{
    /**
     * Name of the cache file whose save or load is in flight, or "" when none. Receivers compare
     * broadcast file names against these and ignore any that do not match.
     */
    String savingFile, loadingFile;

    /**
     * Set in step with savingFile and loadingFile: true while a request is in flight, false once
     * its broadcast has been handled or the receiver is registered or unregistered.
     */
    boolean saving, loading;

    /**
     * pendingSave is the file the current map was loaded from. It is saved back in onDestroy and
     * before requestLoad switches to another file. pendingLoad is a file waiting for that save to
     * finish. The saver receiver starts it on SAVED, CANCELLED or ERROR.
     */
    String pendingSave = "", pendingLoad = "";

    /**
     * Receiver that listens for notifications from {@link com.briritor.devlancar.barokah354.FileDownloader}.
     */
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    /**
     * Null means not registered. onCreate registers only when null, and onDestroy unregisters and
     * sets it back to null, so the receiver is never registered twice.
     */
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;

    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Stored by setListener only; the service itself does not call it.
     */
    CacheListener listener;

    /** The value of this field ({@link AudioCacheService#cache}) is replaced when a cache file has been loaded. */
    CacheStore cache = new AudioCacheMap();

    private final Handler handler = new Handler();

    /**
     * Return the binder through which clients can call on to this service.
     *
     * @param intent The Intent that was used to bind to this service.
     *
     * @return Return an IBinder through which clients can call on to the
     *         service.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new binder wrapping this service instance.
        return new CacheBinder(this);
    }

    /**
     * The system calls this method when the service is created. Perform one-time setup procedures.
     * Register you BroadcastReceiver(s) here.
     */
    @Override
    public void onCreate()
    {
        // Identity comparison with the EMPTY instance: a map left empty or missing is replaced by
        // a new one before the listener is attached.
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();

        // This listener covers only the map created here. When the loader receiver swaps in a
        // loaded map, that map gets its own listener.
        cache.setListener(new CacheEventListener(this));

        if (downloaderReceiver == null)
        {
            // These action strings must match what FileDownloader broadcasts, or its progress
            // never reaches the cache.
            IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.briritor.devlancar.barokah354.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.briritor.devlancar.barokah354.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.briritor.devlancar.barokah354.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);

            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }

        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);

            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, filter);
                // Save state is reset when the receiver is registered, so an old savingFile cannot
                // make startSave skip a request.
                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);

            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * The system calls this method when the service is no longer used and is being destroyed.
     * Clean up references and events also unregister your BroadcastReceiver(s) here.
     */
    @Override
    public void onDestroy()
    {
        // Unregister intent listeners
        if (downloaderReceiver != null)
        {
            // Receivers are unregistered before cache is set to null below, so no receiver runs
            // against a null cache after this point.
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // Writes the loaded map back to its file. This must run after savingFile is reset to "",
        // or the duplicate check in startSave could skip it. It must also run before cache is set
        // to null, because startSave returns at once without a cache. With no cache file loaded,
        // pendingSave is "" and nothing is saved.
        startSave(pendingSave);

        // Remove the cache listener
        if (cache != null)
            cache.setListener(null);

        // Release the cache
        cache = null;
    }

    /**
     * Handles the actions sent to this service through {@link android.content.Context#startService}.
     *
     * @param intent A {@link Intent} sent by {@link android.content.Context#startService}.
     * @param flags Additional data about this start request.
     * @param startId A unique integer representing this specific request to start.
     *
     * @return Always {@link #START_NOT_STICKY}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();

        if (action.equals("com.briritor.devlancar.barokah354.AudioCache.action.START"))
        {
            // Nothing to do.
        }
        else if (action.equals("com.briritor.devlancar.barokah354.AudioCache.action.SAVE_CACHE"))
        {
            String fname = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");
            // With a missing or empty FILENAME extra, the default cache file name is used. Load
            // below does the same, so both refer to the same default file.
            if (fname == null || fname.length() == 0)
                fname = "com.briritor.devlancar.barokah354_cache.dat";

            startSave(fname);
        }
        else if (action.equals("com.briritor.devlancar.barokah354.AudioCache.action.LOAD_CACHE"))
        {
            String fname = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");
            if (fname == null || fname.length() == 0)
                fname = "com.briritor.devlancar.barokah354_cache.dat";

            startLoad(fname);
        }
        else if (action.equals("com.briritor.devlancar.barokah354.AudioCache.action.SET_ITEM"))
        {
            // Nothing to do.
        }
        else if (action.equals("com.briritor.devlancar.barokah354.AudioCache.action.DOWNLOAD"))
        {
            // Missing OVERWRITE and AUTOPLAY extras count as false. A missing FROM_URI makes
            // download return false.
            download(
                intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI"),
                intent.getBooleanExtra("com.briritor.devlancar.barokah354.extra.OVERWRITE", false),
                intent.getBooleanExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false)
            );
        }
        else if (action.equals("com.briritor.devlancar.barokah354.AudioCache.action.DELETE"))
        {
            deleteCachedFile(intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI"));
        }

        // If the process is killed, the service is not recreated unless new start requests are
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * Called when all clients have disconnected from a particular interface
     * published by the service.
     *
     * @param intent The Intent that was used to bind to this service.
     * @return Return true if you would like to have the service's
     * {@link AudioCacheService#onRebind} method later called when new clients bind to it.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind, not onBind, for clients that bind again
        // later.
        return true;
    }

    // --
    // Registers a receiver that only accepts broadcasts sent from within this application.
    //
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // From API 33 the receiver flag can be passed. Apps targeting API 34 or higher must pass
        // it, or registerReceiver throws. NOT_EXPORTED keeps broadcasts from other apps out. Older
        // releases have no flag parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    // --
    // Saves the current cache to the given file, unless that file is already being saved.
    //
    private void startSave(String fileName)
    {
        if (fileName == null || fileName.length() == 0)
            return;

        if (cache == null)
            return;

        // Only one file name is tracked. Saving the same file again while it is in flight is
        // dropped. Saving a different file replaces savingFile, and broadcasts for the earlier
        // file then no longer match in the saver receiver.
        if (fileName.equals(savingFile))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);

        // The cast requires cache to be an AudioCacheMap. The field initializer, onCreate and the
        // loader receiver all assign one.
        intent.putExtra("com.briritor.devlancar.barokah354.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILENAME", fileName);

        // State is set before the saver starts, so a repeat request for the same file arriving
        // before the saver answers is dropped by the check above.
        saving = true;
        savingFile = fileName;

        startService(intent);
    }

    // --
    // Loads the cache from the given file, unless that file is already being loaded.
    //
    final void startLoad(String fileName)
    {
        if (fileName == null || fileName.length() == 0)
            return;

        if (cache == null)
            return;

        if (fileName.equals(loadingFile))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILENAME", fileName);

        loading = true;
        loadingFile = fileName;

        startService(intent);

        // The deferred load has now been started, so it must not be started again by the saver
        // receiver.
        if (fileName.equals(pendingLoad))
            pendingLoad = "";
    }

    // -- Implements CacheStore -----------------------------------------------------------------------------------------
    /**
     * Set a {@link CacheListener} listener.
     *
     * @param listener The listener to be used.
     */
    @Override
    public final void setListener(CacheListener listener)
    {
        this.listener = listener;
    }

    /**
     * Set the downloading progress for a single item.
     *
     * @param uri The string used as the key.
     * @param progress The downloading progress.
     */
    @Override
    public final void setProgress(String uri, int progress)
    {
        // All CacheStore setters and getters here do nothing, or return a neutral value, once
        // onDestroy has set cache to null.
        if (cache != null)
            cache.setProgress(uri, progress);
    }

    /**
     * Set the progress and the status of a single item.
     *
     * @param uri The string used as the key.
     * @param progress The downloading progress.
     * @param status The {@link CacheStatus} value to be set.
     */
    @Override
    public final void setProgressStatus(String uri, int progress, CacheStatus status)
    {
        if (cache != null)
            cache.setProgressStatus(uri, progress, status);
    }

    /**
     * Set the status of a single item.
     *
     * @param uri The string used as the key.
     * @param status The status of the file to be undertaken.
     */
    @Override
    public final void setStatus(String uri, CacheStatus status)
    {
        if (cache != null)
            cache.setStatus(uri, status);
    }

    /**
     * Set the path of a single item.
     *
     * @param uri The string used as the key.
     * @param path The local path of the downloaded file.
     */
    @Override
    public final void setPath(String uri, String path)
    {
        if (cache != null)
            cache.setPath(uri, path);
    }

    /**
     * Set the downloaded flag of a single item.
     *
     * @param uri The string used as the key.
     * @param downloaded A flag indicator to indicate whether the file has downloaded successfully.
     */
    @Override
    public final void setDownloaded(String uri, boolean downloaded)
    {
        if (cache != null)
            cache.setDownloaded(uri, downloaded);
    }

    /**
     * Download the file from the given {@code uri} if necessary.
     *
     * @param uri The source URI to be downloaded.
     * @param overwrite If true, the file is downloaded again even when it is already cached.
     * @param autoplay Auto play flag. Its value is forwarded with the broadcasts.
     * @return If the file is already cached or its download has started, the value is true; otherwise, false.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoplay)
    {
        // Returns false without changing status for a missing or empty uri, or when there is no
        // cache.
        if (cache == null || uri == null || uri.length() <= 0)
            return false;

        // Reuse the cached file if it still exists.
        if (!overwrite && cache.isCached(uri))
        {
            String path = cache.getPath(uri);
            File f = new File(path);

            // If the recorded file has disappeared, this falls through to a fresh download instead
            // of reporting a stale path.
            if (f.exists())
            {
                // Reuse is reported only by broadcast. No downloader is started, and status goes
                // straight to READY.
                cache.setStatus(uri, CacheStatus.READY);

                Intent intent = new Intent();
                intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", uri);
                intent.putExtra("com.briritor.devlancar.barokah354.extra.TO_PATH", path);
                intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", autoplay);

                sendBroadcast(intent);

                return true;
            }
        }

        // Offline, returns false and leaves the status as it was. This includes a cached entry
        // whose file is missing.
        if (!NetworkUtil.isConnected())
            return false;

        // QUEUED until the downloader's first DOWNLOADING broadcast. cancelDownload sends nothing
        // while in this state.
        cache.setStatus(uri, CacheStatus.QUEUED);

        File dir = new File(cache.getCacheDirPath());
        // The mkdirs result is not checked. An existing directory is fine.
        dir.mkdirs();

        // A new path is created and stored on every download, replacing the path recorded before.
        String temp = cache.createPath(uri);
        cache.setPath(uri, temp);

        Intent intent = new Intent(this, FileDownloader.class);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", uri);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.TO_PATH", cache.getPath(uri));
        intent.putExtra("com.briritor.devlancar.barokah354.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", autoplay);
        // The downloader is always told not to overwrite. The overwrite parameter only decides
        // whether the cached copy above is reused.
        intent.putExtra("com.briritor.devlancar.barokah354.extra.OVERWRITE", false);

        ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("text/html");

        intent.putStringArrayListExtra("com.briritor.devlancar.barokah354.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
        startService(intent);

        return true;
    }

    /**
     * Cancel current download.
     *
     * @param uri The source URI that being downloaded.
     */
    public final void cancelDownload(String uri)
    {
        if (cache == null || uri == null || uri.length() <= 0)
            return;

        // Only DOWNLOADING triggers a cancel request. Every other status, QUEUED included, leaves
        // things unchanged.
        CacheStatus status = cache.getStatus(uri);

        // Only a running download is cancelled.
        if (status == CacheStatus.QUEUED)
        {
            // Nothing to do.
        }
        else if (status == CacheStatus.DOWNLOADING)
        {
            // The cancel goes to the downloader as a start request with the CANCEL action and the
            // same FROM_URI key it was started with.
            Intent intent = new Intent("com.briritor.devlancar.barokah354.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", uri);

            startService(intent);
        }
    }

    /**
     * Delete the downloaded file of the given {@code uri} in the background. If the file
     * no longer exists, the item is marked as not downloaded and {@link CacheStatus#READY}.
     *
     * @param uri The key of the associated file to be deleted.
     * @return False if the {@code uri} is empty or not cached, or there is no network connection;
     *      otherwise, true.
     */
    public final boolean deleteCachedFile(String uri)
    {
        if (cache == null || uri == null || uri.length() <= 0 || !NetworkUtil.isConnected())
            return false;

        if (!cache.isCached(uri))
            return false;

        String path = cache.getPath(uri);
        // A cached entry with no path counts as success, and nothing is changed.
        if (path == null || path.length() <= 0)
            return true;

        File f = new File(path);
        // An existing file is deleted on a background job, not on the caller's thread.
        if (f.exists())
            new AsyncJobRunner(new FileDeleteJob(this, uri, path)).execute(new String[]{path});
        else
        {
            // The file is already gone, so the entry is only marked not downloaded and READY,
            // without starting a job.
            cache.setDownloaded(uri, false);
            cache.setStatus(uri, CacheStatus.READY);
        }

        return true;
    }

    /**
     * Check to see if the {@link AudioCacheService#cache} map already has the record of the given key.
     *
     * @param uri The target URI used as the key.
     * @return If the given {@code uri} existed in the cache then the value is true;
     *      otherwise, the value is false.
     */
    @Override
    public final boolean isCached(String uri)
    {
        return cache != null ? cache.isCached(uri) : false;
    }

    /**
     * Check if the cache has already contained the given key.
     *
     * @param uri The target URI used as the key.
     * @return If the given {@code uri} existed then the value is true; otherwise, false.
     */
    @Override
    public final boolean hasItem(String uri)
    {
        return cache != null ? cache.hasItem(uri) : false;
    }

    /**
     * Get details/properties of the file specified by the {@code uri}.
     *
     * @param uri The target URI used as the key.
     * @return The item returned by the cache, or {@code CacheItem.empty()} if there is no cache.
     */
    @Override
    public final CacheItem getItem(String uri)
    {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    /**
     * Get current status of a file belong to the given {@code uri}.
     *
     * @param uri The source URI associated with the file whose status we want to know.
     * @return The status returned by the cache, or {@link CacheStatus#NONE} if there is no cache.
     */
    @Override
    public final CacheStatus getStatus(String uri)
    {
        return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
    }

    /**
     * Get local path of the download file associated with the given {@code uri} from map.
     *
     * @param uri The source URI associated with the file whose path we want to know.
     * @return The path returned by the cache, or {@code ""} if there is no cache.
     */
    @Override
    public final String getPath(String uri)
    {
        return cache != null ? cache.getPath(uri) : "";
    }

    /**
     * Get the local path of the downloaded file of the given {@code uri}.
     *
     * @param uri The source URI used as the key.
     * @return The path if the file is cached; otherwise, the empty string ("").
     */
    public final String getCachedFilePath(String uri)
    {
        return isCached(uri) ? getPath(uri) : "";
    }

    /**
     * Get the temporary path stored for the given {@code uri}.
     *
     * @param uri The target URI used as the key.
     * @return The temporary path returned by the cache, or {@code ""} if there is no cache.
     */
    @Override
    public final String getTempPath(String uri)
    {
        return cache != null ? cache.getTempPath(uri) : "";
    }

    /**
     * Create a local path for the {@code source} file to be downloaded/loaded using the given {@code uri}.
     *
     * @param uri The target URI used as the key.
     * @return The full-name of the file.
     */
    @Override
    public final String createPath(String uri)
    {
        return cache != null ? cache.createPath(uri) : "";
    }

    /**
     * Get the full-path where the downloaded audio files are locally stored.
     *
     * @return The directory of {@link AudioCacheService#cache} if {@link AudioCacheService#cache} is not null;
     *      otherwise, the empty string ("") is returned.
     */
    @Override
    public final String getCacheDirPath()
    {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    /**
     * Request the service to load cache and use it as the main AudioCache object.
     * If another cache file is in use, it is saved first and the requested file is loaded afterwards.
     *
     * @param filename The name of the file to be loaded.
     */
    public final void requestLoad(String filename)
    {
        if (filename == null || filename.length() <= 0)
            return;

        // With no cache file loaded, the load starts directly. Otherwise the current file is saved
        // first and the load waits in pendingLoad. For example, with pendingSave "a.dat",
        // requestLoad("b.dat") saves a.dat, and the saver receiver then loads b.dat. Asking for
        // the file already loaded clears pendingLoad and does nothing.
        if (pendingSave == null || pendingSave.length() == 0)
            startLoad(filename);
        else if (!filename.equals(pendingSave))
        {
            pendingLoad = filename;
            // If pendingSave is already being saved, startSave returns at once and the load waits
            // for that save's broadcast.
            startSave(pendingSave);
        }
        else
            pendingLoad = "";
    }

    // -- Out of interface region ---------------------------------------------------------------------------------------
    /**
     * Broadcast that a file has been downloaded.
     *
     * @param from The source URI associated with a downloading file.
     * @param to   Local path of the file being downloaded.
     * @param autoplay Auto play flag sent with the broadcast.
     */
    final void broadcastDownloaded(String from, String to, boolean autoplay)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", from);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.TO_PATH", to);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", autoplay);

        this.sendBroadcast(intent);
    }

    /**
     * Broadcast an error message for a file.
     *
     * @param path The file the error belongs to.
     * @param error Error message.
     */
    final void broadcastErrorMessage(String path, String error)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILE", path);

        sendBroadcast(intent);
    }

    /**
     * Send an intent to notify that an unknown error has occurred.
     */
    final void broadcastUnknownError()
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // An empty FILE and no ERROR_MESSAGE extra distinguish this from broadcastErrorMessage.
        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILE", "");

        sendBroadcast(intent);
    }

    /**
     * Broadcast an error.
     *
     * @param filename Value sent as the file extra.
     */
    final void broadcastError(String filename)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILE", filename);

        sendBroadcast(intent);
    }

    /**
     * Broadcast file downloading.
     *
     * @param from The source URI associated with the file being downloaded.
     * @param to Full-path of the downloaded file.
     */
    final void broadcastDownloading(String from, String to)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", from);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.TO_PATH", to);

        sendBroadcast(intent);
    }

    /**
     * Broadcast that a downloaded file has been deleted.
     *
     * @param from The source URI associated with the deleted file.
     * @param path Full-path of the deleted file.
     */
    final void broadcastDeleted(String from, String path)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", from);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.TO_PATH", path);

        sendBroadcast(intent);
    }

    /**
     * Broadcast the new status of an item.
     *
     * @param filename The item whose status has changed.
     * @param status The new status.
     */
    final void broadcastStatusChange(String filename, CacheStatus status)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status travels as its enum name. status must not be null.
        intent.putExtra("com.briritor.devlancar.barokah354.extra.STATUS", status.name());
        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILE", filename);

        sendBroadcast(intent);
    }

    /**
     * Broadcast that the cache has been saved.
     * @param filename Name of the cache file.
     */
    final void broadcastSaved(String filename)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILENAME", filename);

        this.sendBroadcast(intent);
    }

    /**
     * Broadcast that the cache has been loaded.
     * @param filename Name of the cache file.
     */
    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILENAME", filename);

        this.sendBroadcast(intent);
    }

    /**
     * Send a cancel message and the name of the file that being cancelled.
     * @param filename File that has been cancelled.
     */
    final void broadcastCancelled(String filename)
    {
        Intent intent = new Intent();

        intent.setAction("com.briritor.devlancar.barokah354.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.briritor.devlancar.barokah354.extra.FILENAME", filename);

        this.sendBroadcast(intent);
    }
}
