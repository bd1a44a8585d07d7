package com.briritor.devlancar.barokah354;

/**
 * One entry of the cache: the local path of the downloaded file, its status, the saved playback
 * position and whether the download has completed.
 */
public class CacheItem
{
    private static final CacheItem EMPTY = new CacheItem();

    String path = "";
    String tempPath = "";
    CacheStatus status = CacheStatus.NONE;
    int progress;
    boolean downloaded;

    public static CacheItem empty()
    {
        return EMPTY;
    }

    public CacheStatus getStatus()
    {
        return status;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }
}
