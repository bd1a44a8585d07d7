/*
 * Robolectric tests that run the track info AsyncTasks and check what reaches their callbacks.
 * Every callback appends to the shared list delivered, so each test can assert both the values and
 * the order of deliveries. A test starts a task, waits on get() for its background work, then
 * idles the main looper so that work queued on the main thread runs. The cases are tags of a
 * bundled file, the status page of the local stub stream, no server on the stub port, a server
 * that answers 404, and a task cancelled before its result is handed over.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * The track info tasks as a screen's dialog 3 starts them: tags of a bundled file, the status of
 * the live stream from the stub server, the stub down, and a cancelled task.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Object> delivered = new ArrayList<>();

    private final TrackInfoCallback4 infoCallback = delivered::add;

    /**
     * A success is recorded as the TrackMetadata2 object and an error as the string "url code", so
     * one list shows an error followed by the metadata.
     */
    private final LoadListener streamListener = new LoadListener() {
        @Override
        public void onLoaded(TrackMetadata2 metadata) {
            delivered.add(metadata);
        }

        @Override
        public void onError(String url, int code) {
            delivered.add(url + " " + code);
        }
    };

    private static String streamUrl() {
        return "http://localhost:" + StubServer.port() + "/stream";
    }

    /**
     * get() blocks until the background work ends and rethrows its failure. Only the idle() call
     * then runs the callbacks queued on the main looper.
     */
    private static void finish(android.os.AsyncTask<?, ?, ?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledFileTagsReachTheCallback() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio48576/chime.wav");
        // Built from the same descriptor, offset and length as the asset. The shadow's tags apply
        // only to a retriever given a matching source.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Chime");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bells");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

        MetadataRetrieverTask task = new MetadataRetrieverTask(infoCallback);
        task.execute(afd);
        finish(task);

        TrackInfo info = (TrackInfo) delivered.get(0);
        assertEquals("Chime", info.title);
        assertEquals("Bells", info.getArtist());
        assertEquals("Tones", info.getAlbum());
        assertEquals("2013", info.getYear());
    }

    @Test
    public void liveStreamStatusComesFromTheStub() throws Exception {
        StubServer stub = StubServer.start();
        List<InputStream> listeners = new ArrayList<>();
        try {
            // Reading 64 bytes means the stub has already counted this connection, because it
            // counts a listener before it sends headers.
            for (int i = 0; i < 3; i++) {
                listeners.add(new URL(streamUrl()).openStream());
                listeners.get(i).read(new byte[64]);
            }
            // One of the three leaves, so each count differs: 2 current, 3 at the peak, 1 address.
            listeners.remove(0).close();
            // The stub notices on its next write; wait until its status page counts 2.
            URL page = new URL("http://localhost:" + StubServer.port() + "/7.html");
            // Polls at most 100 times, 50 ms apart. The page body starts with the current count,
            // so "<body>2," means two listeners.
            for (int i = 0; i < 100 && !new String(page.openStream().readAllBytes()).contains("<body>2,"); i++) {
                Thread.sleep(50);
            }
            MetadataFetchTask task = new MetadataFetchTask(streamListener);
            task.execute(streamUrl());
            finish(task);
        } finally {
            for (InputStream listener : listeners) {
                listener.close();
            }
            stub.stop();
        }

        // Unique listeners is 1 because all three connections come from the same loopback address,
        // and the stub counts addresses.
        assertEquals(1, delivered.size());
        TrackMetadata2 status = (TrackMetadata2) delivered.get(0);
        assertEquals(StubServer.STREAM_TITLE, status.getSongTitle());
        assertEquals(1, status.getStreamStatus());
        assertEquals(2, status.getCurrentListeners());
        assertEquals(1, status.getUniqueListeners());
        assertEquals(3, status.getPeakListeners());
        assertEquals(StubServer.MAX_LISTENERS, status.getMaxListeners());
        // The stub reports byte rate * 8 / 1000 in integer math, so any byte rate from 8000 to
        // 8124 gives 64.
        assertEquals(64, status.getBitrate());
    }

    @Test
    public void stubDownGivesTheErrorThenEmptyMetadata() throws Exception {
        // No stub is started in this test, so the task finds no server on the port and reports -2.
        MetadataFetchTask task = new MetadataFetchTask(streamListener);
        task.execute(streamUrl());
        finish(task);

        assertEquals(2, delivered.size());
        assertEquals(streamUrl() + " -2", delivered.get(0));
        assertSame(TrackMetadata2.empty(), delivered.get(1));
    }

    @Test
    public void serverWithoutStatusPageGivesErrorMinusOneThenEmptyMetadata() throws Exception {
        // Port 0 lets the system pick a free port. Every request gets a 404 with no body, because
        // -1 means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/live";
        try {
            MetadataFetchTask task = new MetadataFetchTask(streamListener);
            task.execute(url);
            finish(task);
        } finally {
            server.stop(0);
        }

        // A reachable server without a status page gives -1, unlike the -2 when no server answers.
        assertEquals(url + " -1", delivered.get(0));
        assertSame(TrackMetadata2.empty(), delivered.get(1));
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception {
        String url = "http://localhost:" + StubServer.port() + "/episode1.wav";
        // The shadow matches on the URL together with a headers map, here an empty one.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Episode 1");
        FileTask task = new FileTask(infoCallback);
        task.execute(url);
        // The background work is finished, but its result waits in the main looper queue, which
        // has not been idled yet.
        task.get();
        // The dialog is cancelled after the work is done but before its result is handed over.
        task.cancel(true);
        // Idling runs the queued hand-over. AsyncTask skips the result of a cancelled task, so
        // delivered stays empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isCancelled());
        assertTrue(delivered.isEmpty());
    }
}
