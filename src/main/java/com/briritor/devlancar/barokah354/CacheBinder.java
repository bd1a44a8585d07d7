package com.briritor.devlancar.barokah354;

/**
 * Binder of {@link AudioCacheService}; clients cast {@link #getService()} to the service.
 */
public class CacheBinder extends ServiceBinder
{
    public CacheBinder(AudioCacheService service)
    {
        super(service);
    }
}
