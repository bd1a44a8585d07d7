/*
 * Runs MediaMetadataRetriever over the given path or url on a background thread, builds a
 * TrackInfo from its tags and hands it to the listener on the UI thread. A runtime failure falls
 * through to the empty result. Cancelling clears the listener so nothing is delivered.
 */
package com.briritor.devlancar.barokah354;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file that is not bundled: a local path, or an http(s) url. Any failure
 * yields TrackInfo.empty() and never null.
 */
public final class FileTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {

	public FileTask(TrackInfoCallback4 trackinfocallback4) {
		listener = trackinfocallback4;
	}

	protected final TrackInfo doInBackground(String as[]) {
		MediaMetadataRetriever mediametadataretriever = new MediaMetadataRetriever();
		try {
			// Only these two prefixes use the overload with a header map; anything else is opened
			// as a path.
			if(as[0].startsWith("http://") || as[0].startsWith("https://")) {
				mediametadataretriever.setDataSource(as[0], new HashMap<String, String>());
			} else {
				mediametadataretriever.setDataSource(as[0]);
			}
			// If the first artist key yields null, the second key supplies the artist instead.
			return new TrackMetadataBuilder().title(mediametadataretriever.extractMetadata(7)).artist(mediametadataretriever.extractMetadata(2) == null ? mediametadataretriever.extractMetadata(13) : mediametadataretriever.extractMetadata(2)).album(mediametadataretriever.extractMetadata(1)).year(mediametadataretriever.extractMetadata(8)).duration(mediametadataretriever.extractMetadata(9)).genre(mediametadataretriever.extractMetadata(6)).build();
		} catch(RuntimeException runtimeexception) {
			runtimeexception.printStackTrace();
		}
		finally {
			try {
				// Runs whether extraction returned or threw, so the retriever is always released.
				mediametadataretriever.release();
			} catch(IOException ioexception) {
				ioexception.printStackTrace();
			}
		}
		return TrackInfo.empty();
	}

	protected final void onCancelled() {
		listener = null;
	}

	protected final void onPostExecute(TrackInfo trackinfo) {
		// Both checks keep a cancelled task from calling back.
		if(!isCancelled() && listener != null) {
			listener.onTrackInfo(trackinfo);
		}
	}

	private TrackInfoCallback4 listener;

}
