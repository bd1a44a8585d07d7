package com.briritor.devlancar.barokah354;

import java.io.File;

/**
 * Deletes the downloaded file of a cache entry; on success the entry is marked not downloaded
 * and READY, and DELETED is broadcast.
 */
public class FileDeleteJob
{
    private final AudioCacheService service;
    private final String uri, path;

    public FileDeleteJob(AudioCacheService service, String uri, String path)
    {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    /**
     * Background part: deletes the files named by {@code params}.
     *
     * @return null on success, otherwise the error message.
     */
    Object run(String... params)
    {
        for (String name : params)
        {
            File f = new File(name);
            if (f.exists() && !f.delete())
                return "Unable to delete " + name;
        }
        return null;
    }

    /**
     * UI thread part: applies the result of {@link #run}.
     */
    void done(Object result)
    {
        if (result == null)
        {
            service.setDownloaded(uri, false);
            service.setStatus(uri, CacheStatus.READY);
            service.broadcastDeleted(uri, path);
        }
        else
            service.broadcastErrorMessage(path, (String) result);
    }
}
