package com.briritor.devlancar.barokah354;

/**
 * The state of a playlist file read/write or of an expansion; CANCELLED is set from another thread
 * and checked by the running job.
 */
public enum CancelState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
