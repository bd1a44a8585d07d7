package com.briritor.devlancar.barokah354;

/**
 * Receives the status of a live stream. After an error, onLoaded still follows with
 * TrackMetadata2.empty().
 */
interface LoadListener {

	void onLoaded(TrackMetadata2 trackmetadata2);

	void onError(String url, int code);

}
