package com.briritor.devlancar.barokah354;

/**
 * Told by a {@link CacheStore} when the status of an item is set.
 */
public interface CacheListener
{
    void onStatusChanged(String uri, CacheStatus status);
}
