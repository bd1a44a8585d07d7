/*
 * Saves and loads one Playlist as a single JSON object. The object holds the timestamp, id, name,
 * owner, the source, mode and repeat enum names, currentIndex, the shuffle order and the tracks
 * array. read and write each move state from PENDING to RUNNING through start() and end it through
 * finish() with FINISHED or FAILED; both check for CANCELLED between steps and stop early. The
 * no-argument constructor leaves the playlist null until a read succeeds.
 */
package com.briritor.devlancar.barokah354;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist stored as JSON in the app's files directory, with the time it was written. read()
 * throws FileNotFoundException when there is no such file; a file that is not a playlist leaves
 * the job FAILED. state may be set to CANCELLED from another thread.
 */
public class PlaylistFile {

    /** When the file was written, in ms since the epoch. */
    public long timestamp;
    /**
     * Volatile so a CANCELLED set from another thread is seen at the next check inside read or
     * write.
     */
    public volatile CancelState state = CancelState.PENDING;

    /**
     * Set by the constructor for writing or by a successful read; a failed or cancelled read
     * leaves it as it was.
     */
    private Playlist playlist;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean isFailed() {
        return state == CancelState.FAILED;
    }

    public boolean isPending() {
        return state == CancelState.PENDING;
    }

    public boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    public void read(Context context, String filename) throws FileNotFoundException, IOException {
        // A read cancelled before it starts returns without opening the file; only state tells the
        // caller that nothing was loaded.
        if (!start()) {
            return;
        }
        InputStream in = context.openFileInput(filename);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Returning here still closes the stream in the finally block and discards the
                // bytes read so far.
                if (state == CancelState.CANCELLED) {
                    return;
                }
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        try {
            // The bytes are decoded only once the whole file is in memory, so a UTF-8 character
            // split across two 8192-byte reads stays intact.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            JSONArray jsonTracks = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < jsonTracks.length(); i++) {
                if (state == CancelState.CANCELLED) {
                    return;
                }
                JSONObject t = jsonTracks.getJSONObject(i);
                // artist, album and year are read with optString, so files without them still
                // load, with empty strings in their place.
                tracks.add(new AudioItem(t.getString("uri"), t.getString("title"),
                        t.getString("description"), TrackType.valueOf(t.getString("type")),
                        t.optString("artist"), t.optString("album"), t.optString("year")));
            }
            // A missing required key throws JSONException, and an unknown enum name makes valueOf
            // throw IllegalArgumentException; both end in FAILED below. An absent owner becomes
            // null.
            Playlist result = new Playlist(json.getString("id"), json.getString("name"),
                    json.optString("owner", null),
                    PlaylistSource.valueOf(json.getString("source")),
                    PlaylistMode.valueOf(json.getString("playlistMode")),
                    RepeatMode.valueOf(json.getString("repeatMode")), tracks);
            JSONArray order = json.optJSONArray("order");
            // The saved order is used only when it has one entry per track, for example 5 entries
            // for 5 tracks; otherwise the constructor's order 0..n-1 stays.
            if (order != null && order.length() == tracks.size()) {
                for (int i = 0; i < order.length(); i++) {
                    result.order.set(i, order.getInt(i));
                }
            }
            // An absent currentIndex means no current track, the same -1 a new Playlist starts
            // with.
            result.currentIndex = json.optInt("currentIndex", -1);
            // timestamp and playlist are assigned only after every field has parsed, so a failed
            // read leaves both unchanged.
            timestamp = json.getLong("timestamp");
            playlist = result;
            finish(CancelState.FINISHED);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            finish(CancelState.FAILED);
        }
    }

    /**
     * The playlist that read() found.
     */
    public Playlist toPlaylist(Context context) {
        return playlist;
    }

    /**
     * Writes the playlist, stamped with the current time; a cancelled write leaves the old file.
     */
    public void write(Context context, String filename) throws IOException {
        // Unlike read, a write cancelled before it starts throws InterruptedIOException. That is
        // an IOException, so callers handle it like any failed write.
        if (!start()) {
            throw new InterruptedIOException("cancelled");
        }
        try {
            JSONArray jsonTracks = new JSONArray();
            for (AudioItem item : playlist.tracks) {
                // Checked per track while the JSON is built, before the file is opened, so a
                // cancel here leaves the previous file untouched.
                if (state == CancelState.CANCELLED) {
                    throw new InterruptedIOException("cancelled");
                }
                jsonTracks.put(new JSONObject()
                        .put("uri", item.getUri())
                        .put("title", item.getTitle())
                        .put("description", item.getDescription())
                        .put("type", item.getType().name())
                        .put("artist", item.getArtist())
                        .put("album", item.getAlbum())
                        .put("year", item.getYear()));
            }
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject()
                    .put("timestamp", timestamp)
                    .put("id", playlist.id)
                    .put("name", playlist.name)
                    .put("owner", playlist.owner)
                    .put("source", playlist.source.name())
                    .put("playlistMode", playlist.playlistMode.name())
                    .put("repeatMode", playlist.repeatMode.name())
                    .put("currentIndex", playlist.currentIndex)
                    .put("order", new JSONArray(playlist.order))
                    .put("tracks", jsonTracks);
            // The file is opened only after the whole JSON has been built; MODE_PRIVATE replaces
            // its old contents.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            finish(CancelState.FINISHED);
        } catch (JSONException e) {
            // A JSON error marks FAILED and is rethrown wrapped in an IOException, so callers
            // handle a single exception type.
            finish(CancelState.FAILED);
            throw new IOException(e);
        }
    }

    /**
     * Returns false if the job is already CANCELLED, and otherwise marks it RUNNING. The check and
     * the set happen as one step under the object's lock.
     */
    private synchronized boolean start() {
        if (state == CancelState.CANCELLED) {
            return false;
        }
        state = CancelState.RUNNING;
        return true;
    }

    /**
     * Never replaces CANCELLED, so a cancel that arrives during the last step is still visible
     * after read or write returns.
     */
    private synchronized void finish(CancelState newState) {
        if (state != CancelState.CANCELLED) {
            state = newState;
        }
    }
}
