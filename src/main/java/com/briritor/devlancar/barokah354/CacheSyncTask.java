/*
 * Background pass for Audio48766 that reconciles the cache service's item records with caching
 * preferences and the audio service's playback, then refreshes the list. doInBackground visits
 * each playlist item, clears stale downloaded flags, re-requests queued downloads, and writes
 * PLAYING, STREAMING, PAUSED or STOPPED. onPostExecute, on the UI thread, notifies the adapter
 * only when doInBackground reported a change.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or a false result skips the refresh; the cast relies on doInBackground
        // returning a Boolean.
        if ((isCancelled()) || (!changed.booleanValue())) {
            return;
        }
        BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    protected final void onCancelled() {
    }


    /**
     * Must be set before execute; doInBackground dereferences it at once and throws on null.
     */
    Audio48766 activity;


    // Brings the cached item states in line with the player; true when anything changed.
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // A missing playlist or cache service gives a result of false with nothing touched.
        if (activity.mPlaylist != null && activity.mAudioCacheService != null) {
            boolean cacheEnabled = AudioPreferences.isCachingEnabled();
            boolean refreshEnabled = AudioPreferences.isAutoDownloadEnabled();
            if (activity.mAudioService != null) {
                // If the service holds another playlist, currentItem is AudioItem.empty() and
                // samePlaylist is false, so any PLAYING or STREAMING item below becomes STOPPED.
                boolean samePlaylist = activity.mPlaylist.isSamePlaylist(activity.mAudioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.mAudioService.getCurrentItem() : AudioItem.empty();
                int count = activity.mPlaylist.size();
                changed = false;
                // The loop checks isCancelled before each item; partial updates are kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.mPlaylist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (activity.mAudioCacheService.hasItem(id)) {
                            CacheItem cacheItem = activity.mAudioCacheService.getItem(id);
                            // Clears the downloaded flag when caching is disabled or isCached
                            // finds no cached file for the uri.
                            if (cacheItem.isDownloaded() && !(cacheEnabled && activity.isCached(id))) {
                                activity.mAudioCacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            CacheStatus state = cacheItem.getStatus();
                            // Queued entries are re-requested only when auto-download is on, and
                            // only for cacheable items that are not live streams.
                            if (refreshEnabled && state == CacheStatus.QUEUED) {
                                // Re-requesting a download does not set changed, so it alone
                                // triggers no adapter refresh.
                                if (item.isCacheable() && !item.getType().isLive())
                                    activity.mAudioCacheService.download(item.getUri(), false, false);
                            } else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                // Marks as STOPPED an entry left PLAYING or STREAMING that is not
                                // the service's current item.
                                activity.mAudioCacheService.setStatus(id, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item gets its state written even without an
                        // existing cache entry: STREAMING while streaming, PLAYING during other
                        // playback, PAUSED when paused, and no change otherwise.
                        if (samePlaylist && isCurrent) {
                            if (activity.mAudioService.isPlaying()) {
                                if (activity.mAudioService.isStreaming()) {
                                    activity.mAudioCacheService.setStatus(id, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    activity.mAudioCacheService.setStatus(id, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.mAudioService.isPaused()) {
                                activity.mAudioCacheService.setStatus(id, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only downloaded flags are reconciled and states stay as
                // they are.
                int count = activity.mPlaylist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.mPlaylist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (activity.mAudioCacheService.hasItem(id) && activity.mAudioCacheService.getItem(id).isDownloaded()
                                && !(cacheEnabled && activity.isCached(id))) {
                            activity.mAudioCacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (activity.mPlaylist != null) {
                AudioCacheService service = activity.mAudioCacheService;
            }
            changed = false;
        }

        // Boxed for AsyncTask's Object result and unboxed in onPostExecute.
        return new Boolean(changed);
    }


}
