package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist and brings the cache service's per-item state in
 * line with the playback state: unlocks locked items, queues downloads
 * in aggressive mode, and marks the current item as playing, streaming,
 * paused or stopped. Refreshes the list adapter afterwards if anything
 * changed.
 *
 * <p>The loops check {@code isCancelled()} on each iteration.
 */
final class PlayerCacheSyncTask extends AsyncTask {
    /**
     * Runs on a worker thread and reads the activity's fields directly. Returns TRUE only if some
     * cache lock or state was changed.
     */
    @Override
    protected Object doInBackground(Object... _params) {
            boolean pChanges = false;

            // Without a playlist or a cache service, nothing is done and FALSE is returned.
            if ((activity.playlist != null) && (activity.cacheService != null)) {
                boolean pAutoDelete = AudioPreferences.isCachingEnabled();
                boolean pAggressiveMode = AudioPreferences.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // Playback counts only when the service holds this same playlist. Otherwise
                    // the current item is AudioItem.empty() and no item gets a play state below.
                    boolean audioRunning = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = audioRunning ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int pCount = activity.playlist.size();
                    for (int pI = 0; pI < pCount && !isCancelled(); ++pI) {
                        AudioItem pItem = activity.playlist.getItem(pI);
                        if (pItem != null) {
                            String pCacheKey = pItem.getUri();
                            boolean pCurrentItem = pItem.isSameItem(currentItem);
                            if (activity.cacheService.hasItem(pCacheKey)) { // present in cache
                                CacheItem pTrackCacheItem = activity.cacheService.getItem(pCacheKey);
                                // A locked entry stays locked only when auto-delete is on and
                                // isCached returns true for its key. Otherwise it is unlocked.
                                if (pTrackCacheItem.isDownloaded()) {
                                    boolean pRemoveFileOnSuccess = false;
                                    if (pAutoDelete) {
                                        if (activity.isCached(pCacheKey))
                                            pRemoveFileOnSuccess = true;
                                    }
                                    if (!pRemoveFileOnSuccess) {
                                        activity.cacheService.setDownloaded(pCacheKey, false);
                                        pChanges = true;
                                    }
                                }
                                CacheStatus pTrackCacheState = pTrackCacheItem.getStatus();
                                // In aggressive mode, a QUEUED, cacheable item that is not a live
                                // stream is queued again. This is not counted as a change.
                                if (pAggressiveMode && pTrackCacheState == CacheStatus.QUEUED) {
                                    if (pItem.isCacheable()) {
                                        if (!pItem.getType().isLive()) {
                                            activity.cacheService.download(pItem.getUri(), false, false);
                                        }
                                    }
                                } else if (pTrackCacheState == CacheStatus.PLAYING ||
                                        pTrackCacheState == CacheStatus.STREAMING) {
                                    // Clears a leftover playing or streaming mark on items that
                                    // are not the current one of a running playlist.
                                    if (!audioRunning || pCurrentItem == false) {
                                        activity.cacheService.setStatus(pCacheKey, CacheStatus.STOPPED);
                                        pChanges = true;
                                    }
                                }
                            }
                            // This holds even for items not in the cache. While the current item
                            // plays or is paused, every run reports a change. If it is neither,
                            // its state is left alone.
                            if (audioRunning && pCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(pCacheKey, CacheStatus.STREAMING);
                                        pChanges = true;
                                    } else {
                                        activity.cacheService.setStatus(pCacheKey, CacheStatus.PLAYING);
                                        pChanges = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(pCacheKey, CacheStatus.PAUSED);
                                    pChanges = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service, only lock handling runs and no play state
                    // changes.
                    int pCount = activity.playlist.size();
                    for (int pI = 0; pI < pCount && !isCancelled(); ++pI) {
                        AudioItem pItem = activity.playlist.getItem(pI);
                        if (pItem != null) {
                            String pCacheKey = pItem.getUri();
                            if (activity.cacheService.hasItem(pCacheKey)) { // present in cache
                                CacheItem pTrackCacheItem = activity.cacheService.getItem(pCacheKey);
                                if (pTrackCacheItem.isDownloaded()) {
                                    boolean pRemoveFileOnSuccess = false;
                                    if (pAutoDelete) {
                                        if (activity.isCached(pCacheKey))
                                            pRemoveFileOnSuccess = true;
                                    }
                                    if (!pRemoveFileOnSuccess) {
                                        activity.cacheService.setDownloaded(pCacheKey, false);
                                        pChanges = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        return new Boolean(pChanges);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
            Boolean pChanges = (Boolean)result;
            // This runs on the UI thread, so the adapter is refreshed here rather than in
            // doInBackground.
            if (!isCancelled()) {
                if (pChanges) {
                    // The list adapter must be a BaseAdapter, or this cast throws
                    // ClassCastException.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
    }

    Audio48935 activity;
}
