/*
 * Calls Audio48580_PlaylistManager's onHandleIntent directly, on the test thread, with LOAD,
 * EXPAND, SAVE and CANCEL intents. Results are read from the application's recorded broadcasts and
 * from readStatus. The manager keeps its playlist in static state reached through setPlaylist and
 * getPlaylist, and setUp clears it before each test. Feed requests go to StubServer's port. When
 * nothing listens there, expanding fails; when a silent socket holds it, the expander stays
 * blocked long enough to be cancelled. The last two tests cover Playlist.next and PlaylistAdapter
 * on a playlist built from the track arrays.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Runs Audio48580_PlaylistManager with the intents its screen sends (LOAD, EXPAND, SAVE, CANCEL) and
 * reads the broadcasts and the stored status. The podcast feed comes from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * M prefixes the action and broadcast names, and X prefixes every extra key.
     */
    private static final String M = "com.briritor.devlancar.barokah354.Audio48580.PlaylistManager";
    private static final String X = "com.briritor.devlancar.barokah354.PlaylistManager.extra.";
    /**
     * File in the app's private files directory, written by SAVE and read by LOAD.
     */
    private static final String FILE = "Audio48580_playlist.json";

    private Application app;
    private Audio48580_PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only create() is run: each test feeds intents itself instead of going through the
        // service's own worker thread.
        manager = Robolectric.buildService(Audio48580_PlaylistManager.class).create().get();
        Audio48580_PlaylistManager.setPlaylist(null);
    }

    /**
     * Every action intent carries FILENAME=FILE, so all actions share one stored playlist.
     */
    private Intent action(String name) {
        return new Intent(M + ".action." + name, null, app, Audio48580_PlaylistManager.class)
                .putExtra(X + "FILENAME", FILE);
    }

    private Intent load(long maxAge) {
        // A stored playlist counts as fresh only while its age is within maxAge milliseconds.
        return action("LOAD").putExtra(X + "MAX_AGE_MILLISECS", maxAge);
    }

    private Intent expand() {
        // The four resource arrays are passed by id. SAVE_AFTER_EXPANDING makes a successful
        // expand be followed by a SAVED broadcast.
        return action("EXPAND")
                .putExtra(X + "FILES_RES_ID", R.array.Audio48580_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Audio48580_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio48580_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio48580_track_types)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    /** The track-less playlist that the screen hands to the manager before EXPAND. */
    private Playlist screenPlaylist() {
        // Has no tracks; EXPAND is what fills it.
        return new PlaylistBuilder(app).setId("Audio48580/playlist_396730_341420_48580")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.briritor.devlancar.barokah354.Audio48580")
                .build();
    }

    /**
     * fromEnd 0 is the newest broadcast and 1 the one before it. An index past the recorded list
     * throws.
     */
    private Intent broadcast(int fromEnd) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1 - fromEnd);
    }

    @Test
    public void firstLoadIsNotFoundThenExpandAddsTheFeedAndSaves() throws Exception {
        // No file exists yet, so the load reports NOT_FOUND rather than STALE or an error.
        manager.onHandleIntent(load(86400000L));
        assertEquals(M + ".broadcast.PLAYLIST_NOT_LOADED", broadcast(0).getAction());
        assertEquals("NOT_FOUND", broadcast(0).getStringExtra(X + "STATUS"));

        Audio48580_PlaylistManager.setPlaylist(screenPlaylist());
        StubServer stub = StubServer.start();
        try {
            manager.onHandleIntent(expand());
        } finally {
            // Stopping in finally frees the port even if the expand throws, so later tests can
            // bind it.
            stub.stop();
        }
        // The order is fixed: EXPANDED is sent before SAVED.
        assertEquals(M + ".broadcast.PLAYLIST_EXPANDED", broadcast(1).getAction());
        assertEquals(M + ".broadcast.PLAYLIST_SAVED", broadcast(0).getAction());
        Playlist expanded = Audio48580_PlaylistManager.getPlaylist();
        // Five items after expanding. Index 0 keeps a bundled file name, and index 4 is a feed
        // episode with an absolute URL on the stub's port.
        assertEquals(5, expanded.size());
        assertEquals("chime.wav", expanded.getTrackUri(0));
        assertEquals("http://localhost:" + StubServer.port() + "/episode2.wav", expanded.getTrackUri(4));
        assertEquals("Episode 2", expanded.getItem(4).getTitle());
        assertTrue(expanded.getItem(4).isCacheable());
        // The save that followed the expand created the file.
        assertTrue(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void laterLoadIsFreshWithinMaxAgeAndStaleAfterIt() throws Exception {
        Playlist saved = new PlaylistBuilder(app).setId("Audio48580/playlist_396730_341420_48580")
                .setTracks(app, R.array.Audio48580_track_files, R.array.Audio48580_track_titles,
                        R.array.Audio48580_track_descriptions, R.array.Audio48580_track_types)
                .build();
        Audio48580_PlaylistManager.setPlaylist(saved);
        // SAVE writes the static playlist. Clearing it afterwards forces the next LOAD to rebuild
        // it from the file.
        manager.onHandleIntent(action("SAVE"));
        assertEquals(M + ".broadcast.PLAYLIST_SAVED", broadcast(0).getAction());
        Audio48580_PlaylistManager.setPlaylist(null);

        manager.onHandleIntent(load(86400000L));
        assertEquals(M + ".broadcast.PLAYLIST_LOADED", broadcast(0).getAction());
        Playlist loaded = Audio48580_PlaylistManager.getPlaylist();
        assertEquals(saved.size(), loaded.size());
        for (int i = 0; i < saved.size(); i++) {
            // isSameItem compares items pairwise, so the order must survive the round trip too.
            assertTrue(AudioItem.isSameItem(saved.getItem(i), loaded.getItem(i)));
        }

        // After sleeping 5 ms, the file is older than the 1 ms maxAge, so the load reports STALE
        // instead of LOADED.
        Thread.sleep(5);
        manager.onHandleIntent(load(1));
        assertEquals(M + ".broadcast.PLAYLIST_NOT_LOADED", broadcast(0).getAction());
        assertEquals("STALE", broadcast(0).getStringExtra(X + "STATUS"));
    }

    @Test
    public void expandWithTheServerDownAndLoadWithoutFileNameEndInErrors() {
        Audio48580_PlaylistManager.setPlaylist(screenPlaylist());
        // Nothing listens on the stub port, so fetching the feed fails and the status is
        // ERROR_EXPANDING.
        manager.onHandleIntent(expand());
        assertEquals(M + ".broadcast.ERROR", broadcast(0).getAction());
        assertEquals("ERROR_EXPANDING", broadcast(0).getStringExtra(X + "STATUS"));

        // A null FILENAME replaces the file name. The load ends in an ERROR broadcast, and
        // readStatus gives ERROR_LOADING.
        manager.onHandleIntent(load(0).putExtra(X + "FILENAME", (String) null));
        assertEquals(M + ".broadcast.ERROR", broadcast(0).getAction());
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio48580_PlaylistManager.readStatus(app));
    }

    @Test
    public void cancelDuringExpandEndsCancelledAndTheStatusIsReadBack() throws Exception {
        Audio48580_PlaylistManager.setPlaylist(screenPlaylist());
        // A server that accepts the feed request and never answers keeps the expander running.
        try (ServerSocket silent = new ServerSocket(StubServer.port(), 0, InetAddress.getByName("localhost"))) {
            // accept gives up after 20 s instead of hanging if the expander never connects.
            silent.setSoTimeout(20000);
            // The expand blocks on the silent socket, so it runs on its own thread while the test
            // thread sends CANCEL through onStartCommand with startId 2.
            Thread worker = new Thread(() -> manager.onHandleIntent(expand()));
            worker.start();
            try (Socket request = silent.accept()) {
                // Once the request line has come, the expander is waiting for the answer.
                new java.io.BufferedReader(new java.io.InputStreamReader(request.getInputStream())).readLine();
                // While the expand is blocked, all three status queries report work in progress.
                assertTrue(Audio48580_PlaylistManager.isExpanding(app));
                assertTrue(Audio48580_PlaylistManager.isLoadingOrExpanding(app));
                assertTrue(Audio48580_PlaylistManager.isSavingOrExpanding(app));
                manager.onStartCommand(action("CANCEL"), 0, 2);
                // The wait is bounded at 20 s. The request socket closes when this block ends.
                worker.join(20000);
            }
        }
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio48580_PlaylistManager.readStatus(app));
        assertEquals("CANCELLED_EXPANDING", broadcast(0).getStringExtra(X + "STATUS"));

        // The next load, with maxAge 0, is expected to end CANCELLED_LOADING and broadcast ERROR.
        manager.onHandleIntent(load(0));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio48580_PlaylistManager.readStatus(app));
        assertEquals(M + ".broadcast.ERROR", broadcast(0).getAction());
    }

    @Test
    public void corruptFileEndsInErrorLoadingAndAnExpandAfterACancelReportsTheCancelOnce() throws Exception {
        // Mode 0 is private mode and replaces the file with bytes that do not parse as a playlist.
        try (java.io.OutputStream out = app.openFileOutput(FILE, 0)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        manager.onHandleIntent(load(0));
        assertEquals(M + ".broadcast.PLAYLIST_NOT_LOADED", broadcast(0).getAction());
        assertEquals("ERROR_LOADING", broadcast(0).getStringExtra(X + "STATUS"));
        // After the failed load, the status no longer reports loading or expanding.
        assertFalse(Audio48580_PlaylistManager.isLoadingOrExpanding(app));

        Audio48580_PlaylistManager.setPlaylist(screenPlaylist());
        // The count is taken after CANCEL, so only broadcasts from the expand are counted.
        manager.onStartCommand(action("CANCEL"), 0, 2);
        int sent = shadowOf(app).getBroadcastIntents().size();
        manager.onHandleIntent(expand());
        // Exactly one broadcast follows, and it carries CANCELLED_EXPANDING.
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", broadcast(0).getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio48580_PlaylistManager.readStatus(app));
    }

    /** Repeat and shuffle on completion are AudioServiceTest's; only the Next button's wrap is here. */
    @Test
    public void manualNextStartsOverAtTheEndWhereAutomaticStops() {
        Playlist playlist = new PlaylistBuilder(app).setId("Audio48580/playlist_396730_341420_48580")
                .setTracks(app, R.array.Audio48580_track_files, R.array.Audio48580_track_titles,
                        R.array.Audio48580_track_descriptions, R.array.Audio48580_track_types)
                .build();
        // Index 3 is the last of the four tracks built from the arrays.
        playlist.setCurrentIndex(3);
        // An automatic advance at the end returns false. A manual one wraps to index 0 and returns
        // true.
        assertFalse(playlist.next(AdvanceReason.AUTOMATIC));
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void adapterShowsOneRowPerTrackWithTitleAndDescription() {
        Playlist playlist = new PlaylistBuilder(app).setId("Audio48580/playlist_396730_341420_48580")
                .setTracks(app, R.array.Audio48580_track_files, R.array.Audio48580_track_titles,
                        R.array.Audio48580_track_descriptions, R.array.Audio48580_track_types)
                .build();
        PlaylistAdapter adapter = new PlaylistAdapter(app, playlist, R.layout.audio_list_row_audio48580);
        assertEquals(4, adapter.getCount());
        // A null convertView forces a fresh row, and the FrameLayout parent supplies layout
        // params.
        View row = adapter.getView(1, null, new FrameLayout(app));
        assertEquals("Bell", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        assertEquals("A longer bell tone",
                ((TextView) row.findViewById(R.id.track_description)).getText().toString());
        assertNotNull(adapter.getItem(2));
        // getItem returns the playlist's item at the same position.
        assertEquals(playlist.getItem(2), adapter.getItem(2));
    }
}
