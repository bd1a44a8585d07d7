package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings cache entries in line with the preferences and
 * with playback. It returns whether any pin or state changed, so the list redraws only then.
 */
final class PlayerCacheRefreshTask extends AsyncTask {

    Audio48790 player;

    PlayerCacheRefreshTask() {
        super();
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // Stays false when the playlist or the cache service is null.
        boolean flag = false;
        if (player.playlist != null && player.audioCacheService != null) {
            boolean preloadEnabled = AudioPreferences.isCachingEnabled();
            boolean streamingEnabled = AudioPreferences.isAutoDownloadEnabled();
            if (player.audioService != null) {
                boolean changed;
                AudioItem audioitem;
                boolean samePlaylist;
                int j;
                int k;
                boolean isCurrent;
                // Items of another playlist never take the current branch below, because it also
                // requires samePlaylist.
                if (player.playlist.isSamePlaylist(player.audioService.getPlaylist())) {
                    samePlaylist = true;
                } else {
                    samePlaylist = false;
                }
                if (samePlaylist) {
                    audioitem = player.audioService.getCurrentItem();
                } else {
                    audioitem = AudioItem.empty();
                }
                j = player.playlist.size();
                changed = false;
                k = 0;
                do {
                    // Copied before the exit test, so a cancelled pass still reports the changes
                    // made so far.
                    flag = changed;
                    // Size is read once, and cancellation is checked before each item.
                    if (k >= j || isCancelled()) {
                        break;
                    }
                    AudioItem audiotrack = player.playlist.getItem(k);
                    if (audiotrack != null) {
                        String s = audiotrack.getUri();
                        if (audiotrack.isSameItem(audioitem)) {
                            isCurrent = true;
                        } else {
                            isCurrent = false;
                        }
                        if (player.audioCacheService.hasItem(s)) {
                            CacheItem cacheitem = player.audioCacheService.getItem(s);
                            // The pin is dropped when preload is off or the track is not
                            // protected.
                            if (cacheitem.isDownloaded() && (!preloadEnabled || !player.isCached(s))) {
                                player.audioCacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            CacheStatus cachestate = cacheitem.getStatus();
                            // With auto-download on, a queued cacheable track that is not a live
                            // stream starts downloading. This does not count as a change.
                            if (streamingEnabled && cachestate == CacheStatus.QUEUED) {
                                if (audiotrack.isCacheable() && !audiotrack.getType().isLive()) {
                                    player.audioCacheService.download(audiotrack.getUri(), false, false);
                                }
                            } else if ((cachestate == CacheStatus.PLAYING || cachestate == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                player.audioCacheService.setStatus(s, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs after the stop step, so the current item ends in its live state.
                        // When playback is neither playing nor paused, the state is left alone.
                        if (samePlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(s, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setStatus(s, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(s, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    k++;
                } while (true);
            } else {
                // Without the playback service only pins are updated; states are untouched.
                int l = player.playlist.size();
                boolean changed = false;
                for (int k = 0; k < l && !isCancelled(); k++) {
                    AudioItem audiotrack = player.playlist.getItem(k);
                    if (audiotrack != null) {
                        String s = audiotrack.getUri();
                        if (player.audioCacheService.hasItem(s) && player.audioCacheService.getItem(s).isDownloaded() && (!preloadEnabled || !player.isCached(s))) {
                            player.audioCacheService.setDownloaded(s, false);
                            changed = true;
                        }
                    }
                }

                flag = changed;
            }
        } else if (player.playlist != null) {
            AudioCacheService audiocacheservice = player.audioCacheService;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // Redraws on the UI thread, and only for an uncancelled pass that changed something.
        if (!isCancelled() && boolean1.booleanValue()) {
            obj = (BaseAdapter) player.getListAdapter();
            if (obj != null) {
                ((BaseAdapter) obj).notifyDataSetChanged();
            }
        }
    }
}
