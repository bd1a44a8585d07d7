package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the Shoutcast-style status page (/7.html on the host and port of the stream) of a live
 * stream. Its body is one line: current listeners, stream status, peak, max, unique listeners,
 * bitrate and song title, in that order; the title may itself contain commas.
 * On failure the listener gets onError(streamUrl, code) and then TrackMetadata2.empty(), so the
 * waiting dialog still closes. Codes: -1 the server answers with no status page, -2 it can't be
 * reached or read, -3 the page is not a status line.
 */
public final class MetadataFetchTask extends AsyncTask<String, Void, TrackMetadata2> implements TrackInfoTask {

	public MetadataFetchTask(LoadListener loadlistener) {
		listener = loadlistener;
	}

	protected final TrackMetadata2 doInBackground(String as[]) {
		url = as[0];
		HttpURLConnection connection = null;
		try {
			URL stream = new URL(url);
			connection = (HttpURLConnection)new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// Shoutcast v1 servers send the stream itself to agents that are not browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = -1;
				return TrackMetadata2.empty();
			}
			return parse(read(connection.getInputStream()));
		} catch(IOException ioexception) {
			errorCode = -2;
		} catch(NumberFormatException numberformatexception) {
			errorCode = -3;
		}
		finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
		return TrackMetadata2.empty();
	}

	private TrackMetadata2 parse(String page) {
		String lower = page.toLowerCase();
		int start = lower.indexOf("<body>");
		int end = lower.indexOf("</body>");
		if(start < 0 || end < start) {
			errorCode = -3;
			return TrackMetadata2.empty();
		}
		String fields[] = page.substring(start + 6, end).trim().split(",", 7);
		if(fields.length < 7) {
			errorCode = -3;
			return TrackMetadata2.empty();
		}
		return new TrackMetadata2(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
	}

	private static String read(InputStream inputstream) throws IOException {
		try {
			byte buffer[] = new byte[MAX_PAGE];
			int length = 0;
			int count;
			while(length < buffer.length && (count = inputstream.read(buffer, length, buffer.length - length)) > 0) {
				length += count;
			}
			return new String(buffer, 0, length, "UTF-8");
		}
		finally {
			inputstream.close();
		}
	}

	/**
	 * Dropping the listener means a result that arrives late is never delivered.
	 */
	protected final void onCancelled() {
		listener = null;
	}

	protected final void onPostExecute(TrackMetadata2 trackmetadata2) {
		if(!isCancelled() && listener != null) {
			if(errorCode != 0) {
				listener.onError(url, errorCode);
			}
			listener.onLoaded(trackmetadata2);
		}
	}

	private static final int TIMEOUT = 5000;
	private static final int MAX_PAGE = 4096;

	private LoadListener listener;
	private String url;
	private int errorCode;

}
