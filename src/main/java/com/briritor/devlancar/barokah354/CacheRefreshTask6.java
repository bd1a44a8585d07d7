/*
 * Brings cache entries for every playlist item in line with the caching preferences and with what
 * the playback service is doing, off the UI thread, then redraws the list if anything changed.
 * With a service bound, one pass over the playlist clears stale downloaded flags, starts downloads
 * for queued items, stops stale PLAYING or STREAMING statuses and sets the current item's status
 * from the service. Without a service, only downloaded flags are reconciled. The boolean result
 * carries the change from doInBackground to onPostExecute on the UI thread.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that synchronizes cache state with the playlist.
 * Checks each item's download status and triggers downloads for queued items.
 */
final class CacheRefreshTask6 extends AsyncTask<Object, Object, Boolean> {

    /**
     * Must be set before execute, since doInBackground dereferences it with no null check.
     */
    Audio48955 activity;

    @Override
    protected Boolean doInBackground(Object... args) {
        boolean updated = false;
        if (activity.playlist != null
                && activity.audioCacheService != null) {
            boolean cachingEnabled = AudioPreferences.isCachingEnabled();
            boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
            String key;
            if (activity.audioService != null) {
                // When the service holds a different playlist, current is an empty item and same
                // is false, so every PLAYING or STREAMING entry on this screen becomes STOPPED.
                boolean same = activity.playlist.isSamePlaylist(
                        activity.audioService.getPlaylist());
                AudioItem current = same
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();
                int length = activity.playlist.size();
                // isCancelled is checked on every item, so a cancel stops the pass midway and
                // entries already changed stay changed.
                for (int i = 0; i < length && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    key = item.getUri();
                    boolean currentItem = item.isSameItem(current);
                    // Items with no cache entry skip these checks but still reach the current-item
                    // block below.
                    if (activity.audioCacheService.hasItem(key)) {
                        CacheItem cache = activity.audioCacheService.getItem(key);
                        if (cache.isDownloaded()) {
                            // The downloaded flag is cleared unless caching is on and the item
                            // is cached (isCached).
                            if (!(cachingEnabled && Audio48955.isCached(activity, key))) {
                                activity.audioCacheService.setDownloaded(key, false);
                                updated = true;
                            }
                        }
                        CacheStatus state = cache.getStatus();
                        // Queued items are downloaded only with auto-download on, and only when they
                        // are cacheable and not live streams.
                        if (autoDownload && state == CacheStatus.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLive()) {
                                activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING)
                                && (!same || !currentItem)) {
                            // Example: service playing item 1 of the same three-item list; item 0
                            // left at PLAYING from earlier is set to STOPPED here, while item 1 is
                            // skipped and updated below.
                            activity.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                            updated = true;
                        }
                    }
                    // Runs after the stop check, so the current item's status follows the service
                    // last; if the service is neither playing nor paused, the status is left as it
                    // is.
                    if (same && currentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                updated = true;
                            } else {
                                activity.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                updated = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Without a service, statuses and downloads are untouched; only downloaded flags
                // for items no longer cached, or with caching off, are cleared.
                int length2 = activity.playlist.size();
                for (int i = 0; i < length2 && !isCancelled(); i++) {
                    AudioItem item2 = activity.playlist.getItem(i);
                    if (item2 == null) {
                        continue;
                    }
                    key = item2.getUri();
                    if (activity.audioCacheService.hasItem(key)
                            && activity.audioCacheService.getItem(key).isDownloaded()
                            && !(cachingEnabled && Audio48955.isCached(activity, key))) {
                        activity.audioCacheService.setDownloaded(key, false);
                        updated = true;
                    }
                }
            }
        }
        // True when at least one entry was changed in either branch.
        return new Boolean(updated);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        // The list is redrawn only when an entry changed, avoiding a refresh after a pass that
        // changed nothing.
        if (!isCancelled() && updated) {
            // The list adapter is cast to BaseAdapter; notifyDataSetChanged makes the rows redraw
            // with the new cache state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
