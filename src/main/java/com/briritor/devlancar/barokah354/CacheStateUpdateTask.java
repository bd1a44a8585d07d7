/*
 * Off the UI thread, checks each playlist item's cache record against the caching preferences and
 * playback state, then refreshes the list if anything changed. With a playback service it also
 * queues auto-downloads, resets stale PLAYING or STREAMING marks and marks the current item as
 * playing, streaming or paused; without one it only clears downloads that should not be kept. The
 * activity field must be set before execute.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {

	Audio48576 activity;

	@Override
	protected final Object doInBackground(Object... params) {
		// Set by every status or downloaded-flag write; download requests do not count as changes.
		boolean changed = false;
		if (activity.playlist != null && activity.cacheService != null) {
			boolean cacheEnabled = AudioPreferences.isCachingEnabled();
			boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
			if (activity.audioService != null) {
				boolean playingSelf = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// For another playlist this is AudioItem.empty(), and playingSelf being false
				// already stops any entry from being handled as current.
				AudioItem currentItem = playingSelf ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int size = activity.playlist.size();
				// isCancelled is checked for each item so a cancel stops the pass early, though
				// writes already made remain.
				for (int k = 0; k < size && !isCancelled(); k++) {
					AudioItem item = activity.playlist.getItem(k);
					if (item != null) {
						String itemKey = item.getUri();
						boolean isCurrent = item.isSameItem(currentItem);
						CacheItem cacheItem;
						if (activity.cacheService.hasItem(itemKey)) {
							cacheItem = activity.cacheService.getItem(itemKey);
							if (cacheItem.isDownloaded()) {
								// A downloaded file is kept only when caching is on and the item
								// is cached. Otherwise it is marked not downloaded.
								boolean keepDownload = cacheEnabled && activity.isCached(itemKey);
								if (!keepDownload) {
									activity.cacheService.setDownloaded(itemKey, false);
									changed = true;
								}
							}
							CacheStatus state = cacheItem.getStatus();
							// Queued items are auto-downloaded only when they are downloadable and
							// not live streams.
							if (autoDownload && state == CacheStatus.QUEUED) {
								if (item.isCacheable() && !item.getType().isLive()) {
									activity.cacheService.download(item.getUri(), false, false);
								}
							} else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) {
								// A PLAYING or STREAMING mark stays only on the item the service
								// is playing from this playlist; any other becomes STOPPED.
								if (!playingSelf || !isCurrent) {
									activity.cacheService.setStatus(itemKey, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						// Live playback state then overwrites the current item's status, even when
						// hasItem was false; a service that is neither playing nor paused leaves
						// it as it is.
						if (playingSelf && isCurrent) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(itemKey, CacheStatus.STREAMING);
									changed = true;
								} else {
									activity.cacheService.setStatus(itemKey, CacheStatus.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(itemKey, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else {
				// With no playback service, only the downloaded-flag check runs.
				int size = activity.playlist.size();
				for (int j = 0; j < size && !isCancelled(); j++) {
					AudioItem item = activity.playlist.getItem(j);
					if (item != null) {
						String itemKey = item.getUri();
						if (activity.cacheService.hasItem(itemKey)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(itemKey);
							if (cacheItem.isDownloaded()) {
								boolean keepDownload = cacheEnabled
										&& activity.isCached(
												itemKey);
								if (!keepDownload) {
									activity.cacheService.setDownloaded(itemKey,
											false);
									changed = true;
								}
							}
						}
					}
				}
			}

		} else {
			if (activity.playlist != null) { 
				AudioCacheService service = activity.cacheService;
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task or a pass with no changes skips the adapter refresh.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}

}
