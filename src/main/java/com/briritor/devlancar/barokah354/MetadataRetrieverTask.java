package com.briritor.devlancar.barokah354;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataRetrieverTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask {

	public MetadataRetrieverTask(TrackInfoCallback4 trackinfocallback4) {
		listener = trackinfocallback4;
	}

	/**
	 * Only the first descriptor is read. A null first descriptor, or any runtime failure while
	 * reading it, yields TrackInfo.empty() and never null.
	 */
	private static TrackInfo loadMetadata(AssetFileDescriptor assetfiledescriptor[]) {
		MediaMetadataRetriever mediametadataretriever;
		mediametadataretriever = new MediaMetadataRetriever();
		if(assetfiledescriptor[0] != null) {
			try {
				mediametadataretriever.setDataSource(assetfiledescriptor[0].getFileDescriptor(), assetfiledescriptor[0].getStartOffset(), assetfiledescriptor[0].getLength());
				// The artist comes from key 2 and falls back to key 13 when key 2 is null.
				return new TrackMetadataBuilder().title(mediametadataretriever.extractMetadata(7)).artist(mediametadataretriever.extractMetadata(2) == null ? mediametadataretriever.extractMetadata(13) : mediametadataretriever.extractMetadata(2)).album(mediametadataretriever.extractMetadata(1)).year(mediametadataretriever.extractMetadata(8)).duration(mediametadataretriever.extractMetadata(9)).genre(mediametadataretriever.extractMetadata(6)).build();
			} catch(IllegalArgumentException illegalargumentexception) {
				illegalargumentexception.printStackTrace();
			} catch(RuntimeException runtimeexception) {
				runtimeexception.printStackTrace();
			}
			finally {
			// Releases the retriever on both the success path and the failure path.
			try { mediametadataretriever.release(); } catch(java.io.IOException ioexception) { ioexception.printStackTrace(); }
			}
		}
		return TrackInfo.empty();
	}

	protected final TrackInfo doInBackground(AssetFileDescriptor aobj[]) {
		return loadMetadata(aobj);
	}

	/**
	 * Dropping the listener means a result that arrives late is never delivered.
	 */
	protected final void onCancelled() {
		listener = null;
	}

	protected final void onPostExecute(TrackInfo obj) {
		TrackInfo trackinfo = (TrackInfo)obj;
		// Both checks are needed because cancellation can land after the background work has
		// finished.
		if(!isCancelled() && listener != null) {
			listener.onTrackInfo(trackinfo);
		}
	}

	private TrackInfoCallback4 listener;

}
