/*
 * Expands a playlist on a worker thread by walking the builder's tracks in order. Plain tracks are
 * copied, and each expandable one is replaced by the episodes of the RSS-style feed at its URI. A
 * CancelState tracks the run: PENDING until build starts, RUNNING while it reads, then FINISHED,
 * FAILED or CANCELLED. cancel() may come from another thread; it marks the state and disconnects
 * any open connection, so a blocked read fails.
 */
package com.briritor.devlancar.barokah354;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The PlaylistManagers' builder: build() runs on the manager's worker thread and replaces every
 * podcast feed entry by the feed's episodes (each item's enclosure, with the item's title and
 * description). cancel() may be called from another thread; build() then returns null.
 */
public class PlaylistExpander extends PlaylistBuilder {

    /**
     * Volatile so the worker sees a cancel from another thread at its next check; cancel and the
     * start of build also hold this object's lock.
     */
    private volatile CancelState state = CancelState.PENDING;
    private volatile HttpURLConnection connection;

    public PlaylistExpander(String id, String name) {
        super(id, name);
    }

    public void cancel() {
        synchronized (this) {
            state = CancelState.CANCELLED;
        }
        // The field is read once into a local because readFeed may set it to null between a check
        // and the disconnect.
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean isPending() {
        return state == CancelState.PENDING;
    }

    public boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    /**
     * Returns null when cancelled or when a feed cannot be read.
     */
    @Override
    public Playlist build() {
        // A cancel that lands before this block makes build return null at once, without opening
        // any connection; one after it is seen at a later check.
        synchronized (this) {
            if (state == CancelState.CANCELLED) {
                return null;
            }
            state = CancelState.RUNNING;
        }
        List<AudioItem> expanded = new ArrayList<AudioItem>();
        try {
            for (AudioItem item : tracks) {
                // Checked before each track, so a cancel between feeds stops the walk before the
                // next connection is opened.
                if (state == CancelState.CANCELLED) {
                    return null;
                }
                if (item.getType().isExpandable()) {
                    expanded.addAll(readFeed(item.getUri()));
                } else {
                    expanded.add(item);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // An exception caused by cancel's disconnect keeps the CANCELLED state; only other
            // failures are logged and marked FAILED. Either way no partial playlist is returned.
            if (state != CancelState.CANCELLED) {
                e.printStackTrace();
                state = CancelState.FAILED;
            }
            return null;
        }
        // Catches a cancel that arrived during the last track without making its read throw.
        if (state == CancelState.CANCELLED) {
            return null;
        }
        state = CancelState.FINISHED;
        return new Playlist(id, name != null ? name : id, owner, source, playlistMode, repeatMode,
                expanded);
    }

    private List<AudioItem> readFeed(String feedUrl) throws IOException, XmlPullParserException {
        List<AudioItem> episodes = new ArrayList<AudioItem>();
        connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        try {
            // A disconnect() while the connection is still being made does nothing, so the state
            // is checked once it stands; a later cancel() closes it under the read.
            connection.connect();
            if (state == CancelState.CANCELLED) {
                throw new IOException("cancelled");
            }
            InputStream in = connection.getInputStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                String title = null;
                String description = null;
                String url = null;
                String text = "";
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                        event = parser.next()) {
                    // Each start tag resets the collected text, so text holds only what follows
                    // the latest opening tag.
                    if (event == XmlPullParser.START_TAG) {
                        text = "";
                        if ("item".equals(parser.getName())) {
                            // title is non-null only inside an item, which is how the channel's
                            // own title, description and any enclosure outside an item are
                            // ignored.
                            title = "";
                            description = "";
                            url = null;
                        } else if ("enclosure".equals(parser.getName()) && title != null) {
                            url = parser.getAttributeValue(null, "url");
                        }
                    } else if (event == XmlPullParser.TEXT) {
                        // Text is appended rather than assigned because the parser may report one
                        // element's text as several TEXT events.
                        text += parser.getText();
                    } else if (event == XmlPullParser.END_TAG && title != null) {
                        if ("title".equals(parser.getName())) {
                            title = text.trim();
                        } else if ("description".equals(parser.getName())) {
                            description = text.trim();
                        } else if ("item".equals(parser.getName())) {
                            // An item with no enclosure url is dropped. Each kept episode becomes
                            // a FILE track, so it is not expanded again.
                            if (url != null) {
                                episodes.add(new AudioItem(url, title, description, TrackType.FILE));
                            }
                            title = null;
                        }
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and failure alike. Clearing the field keeps a later cancel from
            // disconnecting a connection that is already finished.
            connection.disconnect();
            connection = null;
        }
        return episodes;
    }
}
