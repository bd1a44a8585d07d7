package com.briritor.devlancar.barokah354;

/**
 * Passes the status changes of the service's cache map on as STATUS_CHANGE broadcasts.
 */
public class CacheEventListener implements CacheListener
{
    final AudioCacheService service;

    public CacheEventListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheStatus status)
    {
        service.broadcastStatusChange(uri, status);
    }
}
