package com.briritor.devlancar.barokah354;

/**
 * Status of a cached item: its download state, or the play state the screens mirror from the
 * player.
 */
public enum CacheStatus
{
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
