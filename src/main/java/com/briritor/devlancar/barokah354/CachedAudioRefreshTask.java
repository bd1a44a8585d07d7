package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs off the UI thread and returns true only when some cache entry changed, so the list is
 * redrawn only then.
 */
final class CachedAudioRefreshTask extends AsyncTask
{
  Audio48747 activity;

  // Brings the cache entries of the playlist in line with the stored files and the player state.
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed;
    if ((this.activity.playlist != null) && (this.activity.audioCache != null))
    {
      boolean autoDownload = AudioPreferences.isCachingEnabled();
      boolean autoRemove = AudioPreferences.isAutoDownloadEnabled();
      if (this.activity.audioService != null)
      {
        boolean bool1 = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        // If the activity's playlist is not the one the service plays, AudioItem.empty() is the
        // current item, so no entry matches it.
        AudioItem localAudioItem1 = bool1 ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int j = this.activity.playlist.size();
        changed = false;
        // isCancelled is checked on each pass, so a cancelled run stops early.
        for (int k = 0; (k < j) && (!isCancelled()); k++)
        {
          AudioItem localAudioItem3 = this.activity.playlist.getItem(k);
          if (localAudioItem3 != null)
          {
            String str3 = localAudioItem3.getUri();
            boolean bool2 = localAudioItem3.isSameItem(localAudioItem1);
            if (this.activity.audioCache.hasItem(str3))
            {
              CacheItem localCacheItem3 = this.activity.audioCache.getItem(str3);
              // A cached entry is marked uncached unless auto download is on and isCached holds
              // for its path.
              if ((localCacheItem3.isDownloaded()) && (!((autoDownload) && (this.activity.isCached(str3)))))
              {
                this.activity.audioCache.setDownloaded(str3, false);
                changed = true;
              }
              CacheStatus localCacheState = localCacheItem3.getStatus();
              // With auto remove on, a queued entry takes only this branch and never sets changed.
              if ((autoRemove) && (localCacheState == CacheStatus.QUEUED))
              {
                if ((localAudioItem3.isRemote()) && (!localAudioItem3.getType().isLive()))
                  this.activity.audioCache.download(localAudioItem3.getUri(), false, false);
              }
              else if (((localCacheState == CacheStatus.PLAYING) || (localCacheState == CacheStatus.STREAMING)) && ((!bool1) || (!bool2)))
              {
                this.activity.audioCache.setStatus(str3, CacheStatus.STOPPED);
                changed = true;
              }
            }
            // The current item follows the service: STREAMING or PLAYING while playing, PAUSED
            // when paused, otherwise left unchanged.
            if ((bool1) && (bool2))
            {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.audioCache.setStatus(str3, CacheStatus.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.audioCache.setStatus(str3, CacheStatus.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.audioCache.setStatus(str3, CacheStatus.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without an audio service only cached flags are checked. Playback states are left as they
        // are.
        int m = this.activity.playlist.size();
        changed = false;
        for (int i = 0; (i < m) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem2 = this.activity.playlist.getItem(i);
          if (localAudioItem2 != null)
          {
            String str2 = localAudioItem2.getUri();
            if ((this.activity.audioCache.hasItem(str2)) && (this.activity.audioCache.getItem(str2).isDownloaded()) && (!((autoDownload) && (this.activity.isCached(str2)))))
            {
              this.activity.audioCache.setDownloaded(str2, false);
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
        AudioCacheService localAudioCacheService = this.activity.audioCache;
      }
      changed = false;
    }
    return Boolean.valueOf(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object paramObject)
  {
    Boolean paramBoolean = (Boolean)paramObject;
    // Cancelled or unchanged runs skip the redraw.
    if ((!isCancelled()) && (paramBoolean.booleanValue()))
    {
      BaseAdapter localListAdapter = (BaseAdapter)this.activity.getListAdapter();
      if (localListAdapter != null)
        localListAdapter.notifyDataSetChanged();
    }
  }
}
