package com.briritor.devlancar.barokah354;

/**
 * Receives the tags of a bundled or remote file.
 */
interface TrackInfoCallback4 {

	void onTrackInfo(TrackInfo trackinfo);

}
