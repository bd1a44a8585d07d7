/*
 * Walks the player's playlist in the background and aligns each track's cache entry with the
 * caching preferences and the playback service's current state. It returns a Boolean change flag,
 * which onPostExecute uses on the main thread to redraw the list. The player field is not set by
 * the constructor and has to be assigned before execute, because doInBackground dereferences it
 * immediately.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheRefreshTask extends AsyncTask {

    Audio48790 player;

    PlayerCacheRefreshTask() {
        super();
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean result = false;
        // If the playlist or the cache service is missing, no entry is touched and the result is
        // false.
        if (player.playlist != null && player.audioCacheService != null) {
            boolean cachingEnabled = AudioPreferences.isCachingEnabled();
            boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
            if (player.audioService != null) {
                boolean changed;
                AudioItem currentItem;
                boolean samePlaylist;
                int count;
                int i;
                boolean isCurrent;
                // If the service is playing a different playlist, currentItem becomes a
                // placeholder and samePlaylist is false, so no track here is handled as current.
                if (player.playlist.isSamePlaylist(player.audioService.getPlaylist())) {
                    samePlaylist = true;
                } else {
                    samePlaylist = false;
                }
                if (samePlaylist) {
                    currentItem = player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                count = player.playlist.size();
                changed = false;
                i = 0;
                // changed is copied into result at the start of each pass, so a break at the end
                // or on cancellation returns whatever changed before it.
                do {
                    result = changed;
                    if (i >= count || isCancelled()) {
                        break;
                    }
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (item.isSameItem(currentItem)) {
                            isCurrent = true;
                        } else {
                            isCurrent = false;
                        }
                        if (player.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(uri);
                            // The pin is dropped when caching is off or the track is not
                            // protected.
                            if (cacheItem.isDownloaded() && (!cachingEnabled || !player.isCached(uri))) {
                                player.audioCacheService.setDownloaded(uri, false);
                                changed = true;
                            }
                            CacheStatus state = cacheItem.getStatus();
                            // With auto-download on, a queued cacheable track that is not a live
                            // stream starts downloading. This does not count as a change.
                            if (autoDownload && state == CacheStatus.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLive()) {
                                    player.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                player.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track gets STREAMING, PLAYING or PAUSED even without a cache
                        // entry. Every such write marks a change, so the list redraws on each pass
                        // while that track plays or is paused.
                        if (samePlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                } while (true);
            } else {
                // Without a playback service, the pass only clears downloaded pins and leaves
                // statuses unchanged.
                int count = player.playlist.size();
                boolean changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (player.audioCacheService.hasItem(uri) && player.audioCacheService.getItem(uri).isDownloaded() && (!cachingEnabled || !player.isCached(uri))) {
                            player.audioCacheService.setDownloaded(uri, false);
                            changed = true;
                        }
                    }
                }

                result = changed;
            }
        } else if (player.playlist != null) {
            AudioCacheService service = player.audioCacheService;
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // After cancellation, or when nothing changed, the list is not redrawn.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
