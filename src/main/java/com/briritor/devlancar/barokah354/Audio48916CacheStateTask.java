package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and the playback service in the background, then
 * refreshes the list adapter if any entry changed.
 */
final class Audio48916CacheStateTask extends AsyncTask {

    Audio48916 audio;

    @Override
    protected Object doInBackground(Object[] params) {

        // Without a playlist or cache service nothing is checked and the result is false.
        if (audio.playlist != null && audio.audioCacheService != null) {

            boolean hasChange = false;
            boolean hasProtection = AudioPreferences.isCachingEnabled();
            boolean hasRestore = AudioPreferences.isAutoDownloadEnabled();

            if (audio.audioService != null) {
                // servicePlaylist is true only when the service holds this same playlist;
                // otherwise serviceTrack is AudioItem.empty() for the comparisons below.
                boolean servicePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());

                AudioItem serviceTrack = servicePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

                int size = audio.playlist.size();

                for (int i = 0; i < size; i++) {
                    // Checked once per item, so cancelling stops the scan before the next track.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem p = audio.playlist.getItem(i);

                    if (p != null) {
                        String key = p.getUri();
                        boolean isServiceTrack = p.isSameItem(serviceTrack);

                        // check if this track is in cache manager and correct state
                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem item = audio.audioCacheService.getItem(key);

                            // Saved entries lose their downloaded mark unless caching is on and
                            // the key is cached; with caching off, every saved entry is
                            // reset.
                            if (item.isDownloaded() && !(hasProtection && audio.isCached(key))) {
                                audio.audioCacheService.setDownloaded(key, false);
                                hasChange = true;
                            }

                            CacheStatus state = item.getStatus();

                            // With auto-download on, QUEUED entries are requested again instead of
                            // checked; all other states go through the stale-playback check.
                            if (!hasRestore || state != CacheStatus.QUEUED) {
                                if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) {
                                    // reset state since track is not the one the service is playing
                                    if (!servicePlaylist || !isServiceTrack) {
                                        audio.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                                        hasChange = true;
                                    }
                                }

                            } else {
                                // Only cacheable items that are not live streams are
                                // downloaded again.
                                if (p.isCacheable() && !p.getType().isLive()) {
                                    // re-queue a request only for item that has state queued
                                    audio.audioCacheService.download(p.getUri(), false, false);
                                }
                            }
                        }

                        // Only the service's current track in the shared playlist gets a live
                        // state; if the service is neither playing nor paused, its state stays as
                        // it was.
                        if (servicePlaylist && isServiceTrack) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                    hasChange = true;

                                } else {
                                    audio.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                    hasChange = true;
                                }

                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                                hasChange = true;
                            }
                        }
                    }
                }

            } else {
                // With no playback service, only the saved-entry reset runs; playback states are
                // left alone.
                int size = audio.playlist.size();

                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem p = audio.playlist.getItem(i);

                    if (p != null) {
                        String key = p.getUri();

                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem item = audio.audioCacheService.getItem(key);

                            if (item.isDownloaded() && !(hasProtection && audio.isCached(key))) {
                                audio.audioCacheService.setDownloaded(key, false);
                                hasChange = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(hasChange);
        }

        return new Boolean(false);
    }

    @Override
    protected void onCancelled() {
        // nothing to do
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean hasChange = (Boolean) result;

        // The adapter is notified only when at least one entry changed and the task was not
        // cancelled.
        if (!isCancelled() && hasChange) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
