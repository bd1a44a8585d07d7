package com.briritor.devlancar.barokah354;

/**
 * A running track info fetch, as the screens hold it: they only ever cancel it.
 */
interface TrackInfoTask {

	boolean cancel(boolean mayInterruptIfRunning);

}
