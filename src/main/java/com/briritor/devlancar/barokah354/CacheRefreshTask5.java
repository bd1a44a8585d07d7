/*
 * Keeps the cache service's records for the current playlist in line with the caching preferences
 * and the playback service, working in the background. Back on the UI thread, it redraws the list
 * if any record changed. The audio field must be set before the task runs. doInBackground reads
 * the playlist, cacheService and audioService from it and returns a Boolean that says whether
 * anything changed, and onPostExecute acts on that Boolean.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5
		extends AsyncTask {
	/**
	 * Owner whose playlist, services and list adapter are read; nothing here assigns it.
	 */
	Audio48956 audio;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Becomes true on each setDownloaded or setStatus change; starting a queued download alone
		// leaves it false.
		boolean needsRefresh = false;

		if (audio.playlist != null && audio.cacheService != null) {
			boolean cachingEnabled = AudioPreferences.isCachingEnabled();
			boolean cacheEnabled = AudioPreferences.isAutoDownloadEnabled();

			if (audio.audioService != null) {
				boolean serviceMatch = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// When the service holds another playlist, comparing against AudioItem.empty()
				// keeps every item from counting as the playing one.
				AudioItem playingItem = serviceMatch ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int itemCount = audio.playlist.size();

				for (int i = 0; i < itemCount; i++) {
					// Cancellation is checked once per item, so a cancelled task stops between
					// items and onPostExecute then skips the redraw.
					if (isCancelled()) {
						break;
					}

					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String url = item.getUri();
					boolean isCurrentlyPlaying = item.isSameItem(playingItem);

					if (audio.cacheService.hasItem(url)) {
						CacheItem cacheItem = audio.cacheService.getItem(url);

						// The downloaded flag is cleared unless caching is enabled and the item's
						// file is cached.
						if (cacheItem.isDownloaded() && !(cachingEnabled && audio.isTrackCached(url))) {
							audio.cacheService.setDownloaded(url, false);
							needsRefresh = true;
						}

						CacheStatus state = cacheItem.getStatus();

						// Queued entries start a download only when auto-download is enabled, and
						// only for cacheable items that are not live streams.
						if (cacheEnabled && state == CacheStatus.QUEUED) {
							if (item.isCacheable() && !item.getType().isLive()) {
								audio.cacheService.download(item.getUri(), false, false);
							}
						} else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) {
							if (!(serviceMatch && isCurrentlyPlaying)) {
								audio.cacheService.setStatus(url, CacheStatus.STOPPED);
								needsRefresh = true;
							}
						}
					}

					// The live service state is written onto the playing item; a service that is
					// neither playing nor paused leaves the status unchanged.
					if (serviceMatch && isCurrentlyPlaying) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.cacheService.setStatus(url, CacheStatus.STREAMING);
							} else {
								audio.cacheService.setStatus(url, CacheStatus.PLAYING);
							}
							needsRefresh = true;
						} else if (audio.audioService.isPaused()) {
							audio.cacheService.setStatus(url, CacheStatus.PAUSED);
							needsRefresh = true;
						}
					}
				}
			} else {
				// With no playback service, only the downloaded flags are checked and statuses are
				// left alone.
				int itemCount = audio.playlist.size();

				for (int i = 0; i < itemCount; i++) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String url = item.getUri();

					if (audio.cacheService.hasItem(url)) {
						CacheItem cacheItem = audio.cacheService.getItem(url);

						if (cacheItem.isDownloaded() && !(cachingEnabled && audio.isTrackCached(url))) {
							audio.cacheService.setDownloaded(url, false);
							needsRefresh = true;
						}
					}
				}
			}
		}

		return Boolean.valueOf(needsRefresh);
	}

	@Override
	protected final void onPostExecute(Object needsRefresh) {
		Boolean refresh = (Boolean) needsRefresh;
		// Both a cancelled task and an unchanged cache skip notifyDataSetChanged.
		if (!isCancelled() && refresh.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
