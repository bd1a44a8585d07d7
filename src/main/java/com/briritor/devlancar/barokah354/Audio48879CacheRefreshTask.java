/*
 * Checks each playlist entry's cache record against the caching preferences and the playback
 * service on a background thread. Back on the UI thread, it asks the list adapter to redraw if any
 * record changed. The audio field is used without a null check, so it must be set before execute.
 * Without a playback service, only stale downloaded flags are cleared; with one, queued, playing,
 * streaming and paused statuses are adjusted too.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio48879CacheRefreshTask extends AsyncTask
{
  Audio48580 audio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // With no playlist or no cache service there is nothing to check, so the result is false.
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      boolean cachingEnabled = AudioPreferences.isCachingEnabled();
      boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
      if (this.audio.audioService != null)
      {
        // The service's current item is used only when the service plays this same playlist.
        // Otherwise AudioItem.empty() is compared instead, and the status block below is skipped
        // because samePlaylist is false.
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            boolean isCurrent = item.isSameItem(currentItem);
            if (this.audio.audioCacheService.hasItem(uri))
            {
              CacheItem cacheItem = this.audio.audioCacheService.getItem(uri);
              // The cached flag is cleared when caching is off or when isCached rejects the
              // URL.
              if ((cacheItem.isDownloaded()) && ((!cachingEnabled) || (!this.audio.isCached(uri))))
              {
                this.audio.audioCacheService.setDownloaded(uri, false);
                changed = true;
              }
              CacheStatus state = cacheItem.getStatus();
              // Queued entries are re-enqueued only with auto-download on, and only if they are
              // cacheable and not live streams.
              if ((autoDownload) && (state == CacheStatus.QUEUED))
              {
                // Re-enqueuing does not set changed, so a pass that only re-downloads queued
                // entries leaves the adapter alone.
                if ((item.isCacheable()) && (!item.getType().isLive()))
                  this.audio.audioCacheService.download(item.getUri(), false, false);
              }
              else if (((state == CacheStatus.PLAYING) || (state == CacheStatus.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // Stale PLAYING or STREAMING marks on entries other than the service's current
                // item are reset here.
                this.audio.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                changed = true;
              }
            }
            // This runs after the reset above, so the current entry ends with the service's live
            // state. If the service is neither playing nor paused, the entry's status is left as
            // it was.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  // changed is set even when the status already matched, so every run during
                  // playback refreshes the adapter.
                  this.audio.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Statuses are not touched here; only the downloaded flag is cleared, by the same rule as
        // above.
        int count = this.audio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            if ((this.audio.audioCacheService.hasItem(uri)) && (this.audio.audioCacheService.getItem(uri).isDownloaded()) && ((!cachingEnabled) || (!this.audio.isCached(uri))))
            {
              this.audio.audioCacheService.setDownloaded(uri, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      // The cast requires the list adapter to be a BaseAdapter; a null adapter is skipped.
      BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
