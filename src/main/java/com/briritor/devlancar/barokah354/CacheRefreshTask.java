/*
 * Runs off the main thread to bring each playlist item's cache entry in line with the playback
 * service, then redraws the list if anything changed. Nothing is done unless the activity has both
 * a playlist and a cache service. A cached item loses its downloaded flag when caching is off or
 * isCachedLocally fails for its URL. With a playback service, queued items may also start
 * downloading and statuses are rewritten. doInBackground returns a Boolean that onPostExecute uses
 * to decide on notifyDataSetChanged.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache states of the playlist items with the playback service
final class CacheRefreshTask extends AsyncTask {

    /**
     * Must be set before the task runs, because doInBackground dereferences it without a null
     * check.
     */
    Audio48748 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        // Set whenever a downloaded flag or status is written, so the adapter refresh follows only
        // a real change. Starting a download does not set it.
        boolean changed = false;

        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean cacheEnabled = AudioPreferences.isCachingEnabled();
            boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
            int count;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                boolean usingServicePlaylist = activity.playlist.isSamePlaylist(servicePlaylist);
                // When the activity shows a different playlist, currentItem is an empty item. Both
                // the STOPPED reset and the status update below also test usingServicePlaylist, so
                // no item counts as current.
                AudioItem currentItem = usingServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                count = activity.playlist.size();

                // Cancelling stops the walk between items, and whatever changed so far is still
                // returned.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // A downloaded item is marked not downloaded unless caching is enabled
                            // and isCachedLocally holds for its URL.
                            if (cacheItem.isDownloaded() && !(cacheEnabled && activity.isCachedLocally(url))) {
                                activity.audioCacheService.setDownloaded(url, false);
                                changed = true;
                            }
                            CacheStatus state = cacheItem.getStatus();
                            // Auto-download starts only queued items that are cacheable and not
                            // live streams.
                            if (autoDownload && state == CacheStatus.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLive()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING item that is not the service's current
                                // item is reset to STOPPED. For example, after the service moves
                                // from item 2 to item 3, item 2 is stopped here and item 3 gets
                                // its new status below.
                                if (!usingServicePlaylist || !isCurrent) {
                                    activity.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs whether or not hasItem held for the URL. A current item that is
                        // neither playing nor paused keeps its status.
                        if (usingServicePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the downloaded flag is checked; statuses and
                // auto-download are left alone.
                count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            if (cacheItem.isDownloaded() && !(cacheEnabled && activity.isCachedLocally(url))) {
                                activity.audioCacheService.setDownloaded(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or an unchanged result skips the refresh, and a missing adapter is
        // ignored.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
