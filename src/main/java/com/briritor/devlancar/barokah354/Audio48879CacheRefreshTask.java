package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist entry's cached flag and play state in line with the current preferences and
 * the playback service. The audio field must be set before the task runs.
 */
final class Audio48879CacheRefreshTask extends AsyncTask
{
  Audio48580 audio;

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed;
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      boolean bool1 = AudioPreferences.isCachingEnabled();
      boolean bool2 = AudioPreferences.isAutoDownloadEnabled();
      if (this.audio.audioService != null)
      {
        // When the activity's playlist is not the service's playlist, AudioItem.empty() is used
        // and no entry counts as current.
        boolean bool5 = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        AudioItem localAudioItem2 = bool5 ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int j = this.audio.playlist.size();
        changed = false;
        // Cancellation is checked on each entry, so a cancelled run can stop with only part of the
        // playlist updated.
        for (int i2 = 0; (i2 < j) && (!isCancelled()); i2++)
        {
          AudioItem localAudioItem3 = this.audio.playlist.getItem(i2);
          if (localAudioItem3 != null)
          {
            String str4 = localAudioItem3.getUri();
            boolean bool7 = localAudioItem3.isSameItem(localAudioItem2);
            if (this.audio.audioCacheService.hasItem(str4))
            {
              CacheItem localCacheItem = this.audio.audioCacheService.getItem(str4);
              // The cached flag is cleared when caching is off or when isCached rejects the
              // URL.
              if ((localCacheItem.isDownloaded()) && ((!bool1) || (!this.audio.isCached(str4))))
              {
                this.audio.audioCacheService.setDownloaded(str4, false);
                changed = true;
              }
              CacheStatus localCacheState = localCacheItem.getStatus();
              // Queued entries are re-enqueued only with auto-download on, and only if they are
              // cacheable and not live streams.
              if ((bool2) && (localCacheState == CacheStatus.QUEUED))
              {
                if ((localAudioItem3.isCacheable()) && (!localAudioItem3.getType().isLive()))
                  this.audio.audioCacheService.download(localAudioItem3.getUri(), false, false);
              }
              else if (((localCacheState == CacheStatus.PLAYING) || (localCacheState == CacheStatus.STREAMING)) && ((!bool5) || (!bool7)))
              {
                this.audio.audioCacheService.setStatus(str4, CacheStatus.STOPPED);
                changed = true;
              }
            }
            // The current entry copies the service state. A stopped service leaves it alone, and
            // "changed" is set even if the state was already the same.
            if ((bool5) && (bool7))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setStatus(str4, CacheStatus.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setStatus(str4, CacheStatus.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setStatus(str4, CacheStatus.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // No playback service: only cached flags are checked, and play states stay as they are.
        int j = this.audio.playlist.size();
        changed = false;
        for (int i1 = 0; (i1 < j) && (!isCancelled()); i1++)
        {
          AudioItem localAudioItem1 = this.audio.playlist.getItem(i1);
          if (localAudioItem1 != null)
          {
            String str3 = localAudioItem1.getUri();
            if ((this.audio.audioCacheService.hasItem(str3)) && (this.audio.audioCacheService.getItem(str3).isDownloaded()) && ((!bool1) || (!this.audio.isCached(str3))))
            {
              this.audio.audioCacheService.setDownloaded(str3, false);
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

  /**
   * The list is refreshed only for a run that was not cancelled and actually changed something.
   */
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
