/*
 * Reconciles the cache service's record for each playlist item on a background thread, then
 * refreshes the list on the UI thread if any record changed. The audio field must be set before
 * execute(), because doInBackground reads it without a null check. With a player service bound,
 * each item's downloaded flag, queued download and play status are reconciled. Without one, only
 * downloaded flags are cleared.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that brings offline-cache state into line with the
 * current playlist / play state:
 *
 * - clears the downloaded flag of a cached item unless caching
 *   is enabled and the item is cached;
 * - normalizes any item that is still queued, playing, streaming
 *   or paused against the auto-download setting and play state.
 *
 * Returns whether anything changed, so the list can be refreshed.
 */
final class CacheSyncTask48786
        extends AsyncTask {

    /**
     * Set by the caller rather than a constructor; it supplies the playlist, both services and the
     * adapter that the task uses.
     */
    Audio50387 audio;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed = false;

        // Without a playlist or a cache service, nothing is touched and the result is false.
        if (audio.playlist != null
                && audio.cacheService != null) {

            // The settings are read once per run, so every item is judged against the same
            // snapshot.
            final boolean caching = AudioPreferences.isCachingEnabled();
            final boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();

            if (audio.audioService != null) {
                // active is true only when the screen shows the playlist the player is playing.
                // Otherwise current is AudioItem.empty(), and same never matters because each use
                // of it is paired with active.
                final boolean active = audio.playlist.isSamePlaylist(
                        audio.audioService.getPlaylist());
                final AudioItem current = active
                        ? audio.audioService.getCurrentItem()
                        : AudioItem.empty();

                final int count = audio.playlist.size();

                // isCancelled() is checked before each item, so a cancelled run stops between
                // items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    final String id = item.getUri();
                    final boolean same = item.isSameItem(current);

                    if (audio.cacheService.hasItem(id)) {
                        final CacheItem entry =
                                audio.cacheService.getItem(id);

                        // Example: a downloaded entry has its flag cleared when caching is off, or
                        // when caching is on but isCached returns false.
                        if (entry.isDownloaded()
                                && !(caching && audio.isCached(id))) {
                            audio.cacheService
                                    .setDownloaded(id, false);
                            changed = true;
                        }

                        final CacheStatus entryState = entry.getStatus();
                        // With auto-download on, a queued cacheable item that is not a live stream
                        // starts downloading; this does not count as a change.
                        if (autoDownload
                                && entryState == CacheStatus.QUEUED) {
                            if (item.isCacheable()
                                    && !item.getType().isLive()) {
                                audio.cacheService.download(
                                        item.getUri(),
                                        false,
                                        false);
                            }
                        } else if ((entryState == CacheStatus.PLAYING
                                    || entryState == CacheStatus.STREAMING)
                                   && (!active || !same)) {
                            // A playing or streaming entry is reset to STOPPED unless it is the
                            // current item of the active playlist.
                            audio.cacheService.setStatus(
                                    id,
                                    CacheStatus.STOPPED);
                            changed = true;
                        }
                    }

                    // The current item of the active playlist then gets its live status, even if
                    // it has no cache entry. A player that is neither playing nor paused leaves
                    // the status untouched.
                    if (active && same) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(
                                        id,
                                        CacheStatus.STREAMING);
                            } else {
                                audio.cacheService.setStatus(
                                        id,
                                        CacheStatus.PLAYING);
                            }

                            // This counts as a change on every run while playing, even if the
                            // status already matched, so the list refreshes each time.
                            changed = true;
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(
                                    id,
                                    CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a player service, play status cannot be judged, so only the
                // downloaded-flag rule runs.
                final int count = audio.playlist.size();

                for (int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    final String id = item.getUri();

                    if (audio.cacheService.hasItem(id)) {
                        final CacheItem entry =
                                audio.cacheService.getItem(id);

                        if (entry.isDownloaded()
                                && !(caching && audio.isCached(id))) {
                            audio.cacheService
                                    .setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // Boxed because the raw AsyncTask passes results as Object; onPostExecute unboxes it.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        if (isCancelled()) {
            return;
        }

        if ((Boolean) result) {
            // The cast assumes the screen's list adapter is a BaseAdapter.
            final BaseAdapter adapter = (BaseAdapter)
                    audio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
