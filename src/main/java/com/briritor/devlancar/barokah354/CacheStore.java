package com.briritor.devlancar.barokah354;

/**
 * The download cache: one {@link CacheItem} per source URI. Setters create a missing entry;
 * getters of an unknown URI answer {@link CacheItem#empty()}, {@link CacheStatus#NONE} or "".
 */
public interface CacheStore
{
    void setListener(CacheListener listener);

    /** Sets the saved playback position of an item. */
    void setProgress(String uri, int progress);

    void setProgressStatus(String uri, int progress, CacheStatus status);

    void setStatus(String uri, CacheStatus status);

    void setPath(String uri, String path);

    void setDownloaded(String uri, boolean downloaded);

    /** True if the entry exists and its file has been downloaded. */
    boolean isCached(String uri);

    /** True if the entry exists. */
    boolean hasItem(String uri);

    CacheItem getItem(String uri);

    CacheStatus getStatus(String uri);

    String getPath(String uri);

    String getTempPath(String uri);

    /** Makes a new local path for the file of the given URI under {@link #getCacheDirPath()}. */
    String createPath(String uri);

    /** The directory where the downloaded files are stored. */
    String getCacheDirPath();
}
