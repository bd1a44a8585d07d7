/*
 * Runs a background pass that lines up the cache service's per-URL entries with the activity's
 * playlist and with the playback service's state. doInBackground visits each playlist item, clears
 * downloaded flags that no longer apply, resets or sets play statuses, and records whether it
 * changed anything. onPostExecute gets that Boolean on the UI thread and refreshes the list
 * adapter. Every step reads the activity, its playlist and both services through the activity
 * field, so that field must be set before execute.
 */
package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask{

    CacheRefreshTask4()
    {
    }

    protected final void onCancelled()
    {
    }

    /**
     * Returns TRUE only if at least one cache entry was changed. With no playlist or no cache
     * service it touches nothing and returns FALSE.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if(activity.playlist != null && activity.cacheService != null)
        {
            boolean cachingEnabled = AudioPreferences.isCachingEnabled();
            boolean autoDownload = AudioPreferences.isAutoDownloadEnabled();
            // With a playback service both downloaded flags and statuses are updated; without one
            // the else branch only clears downloaded flags.
            if(activity.audioService != null)
            {
                boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem current;
                // isCurrent is only read together with samePlaylist, so the item compared against
                // when the playlists differ has no effect on the outcome.
                if(samePlaylist)
                    current = activity.audioService.getCurrentItem();
                else
                    current = AudioItem.none();
                int count = activity.playlist.size();
                changed = false;
                // Cancellation ends the loop early; changes already made to the cache service stay
                // in place.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String s = audioItem.getUrl();
                        boolean isCurrent = audioItem.isSameTrack(current);
                        if(activity.cacheService.hasItem(s))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(s);
                            // A downloaded flag is cleared when caching is off or when access$3400
                            // returns false for the URL.
                            if(cacheItem.isDownloaded() && (!cachingEnabled || !AudioActivity.access$3400(activity, s)))
                            {
                                activity.cacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            CacheStatus state = cacheItem.getStatus();
                            // A QUEUED entry starts a download only when auto-download is on and
                            // the item is downloadable and not local. Starting a download does not
                            // set changed.
                            if(autoDownload && state == CacheStatus.QUEUED)
                            {
                                if(audioItem.isDownloadable() && !audioItem.getSource().isLocal())
                                    activity.cacheService.download(audioItem.getUrl(), false, false);
                            } else
                            if((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item in this same playlist is reset to STOPPED. For example, a
                                // track still marked PLAYING after the service has moved on to
                                // another track.
                                activity.cacheService.setStatus(s, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // This step is not guarded by hasItem. The current item becomes STREAMING
                        // or PLAYING while the service plays and PAUSED while it is paused; in any
                        // other state it is left unchanged.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(s, CacheStatus.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setStatus(s, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(s, CacheStatus.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else
            {
                int count = activity.playlist.size();
                changed = false;
                // Without a playback service only the downloaded-flag rule applies, and statuses
                // are left as they are.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String s = audioItem.getUrl();
                        if(activity.cacheService.hasItem(s) && activity.cacheService.getItem(s).isDownloaded() && (!cachingEnabled || !AudioActivity.access$3400(activity, s)))
                        {
                            activity.cacheService.setDownloaded(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    /**
     * Runs on the UI thread. The adapter is notified only when the task was not cancelled and the
     * pass reported a change.
     */
    protected final void onPostExecute(Object value)
    {
        Boolean result = (Boolean)value;
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    AudioActivity activity;
}
