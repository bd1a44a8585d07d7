/*
 * Reads tag metadata from the first asset descriptor on a background thread using
 * MediaMetadataRetriever and passes the result to a callback on the UI thread. Cancelling drops
 * the callback, so no result is delivered.
 */
package com.briritor.devlancar.barokah354;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataRetrieverTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask {

	public MetadataRetrieverTask(TrackInfoCallback4 callback) {
		listener = callback;
	}

	/**
	 * Returns TrackInfo.empty() when the first descriptor is null or reading throws; the retriever
	 * is released whenever a descriptor was given.
	 */
	private static TrackInfo loadMetadata(AssetFileDescriptor descriptors[]) {
		MediaMetadataRetriever retriever;
		retriever = new MediaMetadataRetriever();
		if(descriptors[0] != null) {
			try {
				retriever.setDataSource(descriptors[0].getFileDescriptor(), descriptors[0].getStartOffset(), descriptors[0].getLength());
				// The artist falls back to key 13 when key 2 returns null.
				return new TrackMetadataBuilder().title(retriever.extractMetadata(7)).artist(retriever.extractMetadata(2) == null ? retriever.extractMetadata(13) : retriever.extractMetadata(2)).album(retriever.extractMetadata(1)).year(retriever.extractMetadata(8)).duration(retriever.extractMetadata(9)).genre(retriever.extractMetadata(6)).build();
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			} catch(RuntimeException e) {
				e.printStackTrace();
			}
			finally {
			try { retriever.release(); } catch(java.io.IOException e) { e.printStackTrace(); }
			}
		}
		return TrackInfo.empty();
	}

	protected final TrackInfo doInBackground(AssetFileDescriptor descriptors[]) {
		return loadMetadata(descriptors);
	}

	protected final void onCancelled() {
		listener = null;
	}

	protected final void onPostExecute(TrackInfo info) {
		// Both checks matter, since onCancelled clears listener.
		if(!isCancelled() && listener != null) {
			listener.onTrackInfo(info);
		}
	}

	private TrackInfoCallback4 listener;

}
