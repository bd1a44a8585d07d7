/*
 * Background task that walks the host screen's playlist and brings each item's cache-service entry
 * in line with the caching preferences and with what the audio service is doing. It returns
 * whether any downloaded flag or status was changed. onPostExecute refreshes the list adapter only
 * for an uncompleted-cancel run with changes. The loops test isCancelled on each item, so a cancel
 * stops the walk partway. When either the playlist or the cache service is null, nothing is
 * touched and false is returned.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio48578CacheRefreshTask extends AsyncTask
{
    /**
     * Must be set before execute, because doInBackground dereferences it without a null check.
     */
    Audio48578 host;

    // Brings the cache states of the playlist items in line with the settings and the current playback
    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed;
        if(host.playlist != null && host.cacheService != null)
        {
            boolean cachingEnabled = AudioPreferences.isCachingEnabled();
            boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
            if(host.audioService != null)
            {
                // An item counts as current only when the service plays the same playlist;
                // otherwise AudioItem.empty() is compared, and the status block below is skipped
                // anyway because samePlaylist is false.
                boolean samePlaylist = host.playlist.isSamePlaylist(host.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? host.audioService.getCurrentItem() : AudioItem.empty();
                int count = host.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = host.playlist.getItem(i);
                    if(item == null)
                        continue;
                    String url = item.getUri();
                    boolean isCurrent = item.isSameItem(currentItem);
                    if(host.cacheService.hasItem(url))
                    {
                        CacheItem cacheItem = host.cacheService.getItem(url);
                        // The cached flag survives only while caching is enabled and the URL is
                        // cached (isCached).
                        if(cacheItem.isDownloaded() && !(cachingEnabled && host.isCached(url)))
                        {
                            host.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                        CacheStatus state = cacheItem.getStatus();
                        // With auto-download on, queued cacheable items that are not live streams are
                        // downloaded; this does not set changed.
                        if(autoDownload && state == CacheStatus.QUEUED)
                        {
                            if(item.isCacheable() && !item.getType().isLive())
                                host.cacheService.download(item.getUri(), false, false);
                        } else
                        if((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            host.cacheService.setStatus(url, CacheStatus.STOPPED);
                            changed = true;
                        }
                    }
                    // Does not check hasItem, so the current item's status is written even if the
                    // cache service had no entry for it. Because it runs on every pass, changed is
                    // true whenever the service is playing or paused.
                    if(samePlaylist && isCurrent)
                    {
                        if(host.audioService.isPlaying())
                        {
                            if(host.audioService.isStreaming())
                            {
                                host.cacheService.setStatus(url, CacheStatus.STREAMING);
                                changed = true;
                            } else
                            {
                                host.cacheService.setStatus(url, CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else
                        if(host.audioService.isPaused())
                        {
                            host.cacheService.setStatus(url, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // Without an audio service, only the downloaded flags are reconciled and statuses
                // are left as they are.
                int count = host.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = host.playlist.getItem(i);
                    if(item != null)
                    {
                        String url = item.getUri();
                        if(host.cacheService.hasItem(url) && host.cacheService.getItem(url).isDownloaded() && !(cachingEnabled && host.isCached(url)))
                        {
                            host.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    /**
     * Nothing needs undoing on cancel, and the adapter is not refreshed for a cancelled run.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Runs on the UI thread; the unboxed flag decides whether the list is redrawn.
        Boolean changed = (Boolean)result;
        if(!isCancelled() && changed)
        {
            BaseAdapter adapter = (BaseAdapter)host.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
