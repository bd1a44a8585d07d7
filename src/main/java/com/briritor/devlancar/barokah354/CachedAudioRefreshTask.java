package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that walks Audio48747's playlist on a background thread and adjusts the downloaded
 * flag and status of cache entries. It returns whether anything changed. onPostExecute then
 * refreshes the list adapter on the UI thread. The activity field has no constructor and must be
 * assigned before execute, or the first field access fails.
 */
final class CachedAudioRefreshTask extends AsyncTask
{
  Audio48747 activity;

  // Brings the cache entries of the playlist in line with the stored files and the player state.
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // With no playlist or no cache service there is no work and the result is false.
    if ((this.activity.playlist != null) && (this.activity.audioCache != null))
    {
      boolean cachingEnabled = AudioPreferences.isCachingEnabled();
      boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
      if (this.activity.audioService != null)
      {
        boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        // When the service plays a different playlist, AudioItem.empty() is compared in place of
        // the service's current item.
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.size();
        changed = false;
        // Cancellation is checked before each item, so a cancelled run stops part way and keeps
        // the changes already made.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            boolean isCurrent = item.isSameItem(currentItem);
            if (this.activity.audioCache.hasItem(uri))
            {
              CacheItem cacheItem = this.activity.audioCache.getItem(uri);
              // A cached entry is marked uncached unless auto download is on and isCached holds
              // for its path.
              if ((cacheItem.isDownloaded()) && (!((cachingEnabled) && (this.activity.isCached(uri)))))
              {
                this.activity.audioCache.setDownloaded(uri, false);
                changed = true;
              }
              CacheStatus state = cacheItem.getStatus();
              // Under auto download, QUEUED entries start a download only when the item is remote
              // and not live. Such entries never reach the reset branch below, and starting a
              // download does not set changed.
              if ((autoDownload) && (state == CacheStatus.QUEUED))
              {
                if ((item.isRemote()) && (!item.getType().isLive()))
                  this.activity.audioCache.download(item.getUri(), false, false);
              }
              else if (((state == CacheStatus.PLAYING) || (state == CacheStatus.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.activity.audioCache.setStatus(uri, CacheStatus.STOPPED);
                changed = true;
              }
            }
            // The current item's status is set from the player even when hasItem was false for its
            // URI. For example, if the service is streaming item 2 of this playlist, item 2
            // becomes STREAMING and any other PLAYING entry was already set to STOPPED. This sets
            // changed on every run while playing or paused, so the adapter is refreshed each time.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.audioCache.setStatus(uri, CacheStatus.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.audioCache.setStatus(uri, CacheStatus.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.audioCache.setStatus(uri, CacheStatus.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no service bound, only the downloaded flag is checked, and statuses are left as
        // they are.
        int count = this.activity.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            if ((this.activity.audioCache.hasItem(uri)) && (this.activity.audioCache.getItem(uri).isDownloaded()) && (!((cachingEnabled) && (this.activity.isCached(uri)))))
            {
              this.activity.audioCache.setDownloaded(uri, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.activity.playlist != null)
      {
        AudioCacheService service = this.activity.audioCache;
      }
      changed = false;
    }
    return Boolean.valueOf(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // The adapter is notified only when the run was not cancelled and something changed.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      // The cast requires the list adapter to be a BaseAdapter.
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
