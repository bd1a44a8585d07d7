/*
 * Tests AudioCacheService's download, delete and saved URI-to-file map against the local
 * StubServer. Commands go in as start intents through the service controller; the services those
 * commands start are then run one at a time on the test thread by runStarted, with the main looper
 * idled after each, until none are queued. Outcomes are read from the bound service's getters,
 * from the files on disk and from the broadcasts Robolectric recorded. setUp makes AsyncTask work
 * run inline so nothing is left for another thread.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.briritor.devlancar.barokah354.";
    /**
     * Served by the stub from stubs/files/episode1.wav, the file the download test compares bytes
     * against.
     */
    private static final String EPISODE = "http://localhost:" + StubServer.port() + "/episode1.wav";

    private StubServer stub;
    private Application app;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    /**
     * Increased on each send so every start command carries a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask background work synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // The instance reached through the binder is the one every test queries.
        service = (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent())).getService();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The action name is expanded under P and the URI goes in the FROM_URI extra; idling
     * afterwards delivers posted work and broadcasts before any check.
     */
    private void send(String action, String uri) {
        controller.withIntent(new Intent(P + "AudioCache.action." + action)
                .putExtra(P + "extra.FROM_URI", uri)).startCommand(0, ++startId);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the downloader, saver and loader that the service started, as the system would. */
    @SuppressWarnings("unchecked")
    private void runStarted() throws Exception {
        Intent next;
        // Drains the queue of started services; any a handled service starts in turn joins the
        // queue and runs in the same loop.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> c = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildIntentService(c, next).create().handleIntent();
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Keeps recorded order; STATUS_CHANGE contributes its status extra, every other action its
     * URI.
     */
    private List<String> broadcasts(String action) {
        List<String> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ((P + "AudioCache.broadcast." + action).equals(i.getAction()))
                found.add(action.equals("STATUS_CHANGE") ? i.getStringExtra(P + "extra.STATUS") : i.getStringExtra(P + "extra.FROM_URI"));
        return found;
    }

    @Test
    public void downloadFetchesTheEpisodeIntoTheCacheFolder() throws Exception {
        String uri = EPISODE;
        send("DOWNLOAD", uri);
        runStarted();

        String path = service.getCachedFilePath(uri);
        // The trailing separator means a sibling folder whose name merely begins with the cache
        // path does not pass.
        assertTrue(path.startsWith(service.getCacheDirPath() + "/"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/episode1.wav")), Files.readAllBytes(new File(path).toPath()));
        // Exactly three status changes, in this order.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), broadcasts("STATUS_CHANGE"));
        assertEquals(List.of(uri), broadcasts("DOWNLOADED"));
    }

    @Test
    public void secondDownloadAnswersAlreadyInCache() throws Exception {
        String uri = EPISODE;
        send("DOWNLOAD", uri);
        runStarted();
        // No runStarted follows: the answer comes from the command alone, and no new service is
        // queued.
        send("DOWNLOAD", uri);

        assertEquals(List.of(uri), broadcasts("ALREADY_IN_CACHE"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deleteRemovesTheFileAndResetsTheEntry() throws Exception {
        String uri = EPISODE;
        send("DOWNLOAD", uri);
        runStarted();
        File file = new File(service.getCachedFilePath(uri));
        send("DELETE", uri);

        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // After delete the entry stays known, with its status back to READY.
        assertEquals(CacheStatus.READY, service.getStatus(uri));
        assertEquals(List.of(uri), broadcasts("DELETED"));
    }

    @Test
    public void mapIsSavedOnDestroyAndLoadedBack() throws Exception {
        String uri = EPISODE;
        // Loading runs through a started service, so runStarted follows each request.
        service.requestLoad("Test_cache.dat");
        runStarted();
        send("DOWNLOAD", uri);
        runStarted();
        String path = service.getCachedFilePath(uri);
        // Destroying the service starts the save, which runStarted then carries out.
        controller.destroy();
        runStarted();

        // A fresh instance loads the saved map and reports the same path and DOWNLOADED status.
        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        second.requestLoad("Test_cache.dat");
        runStarted();
        assertEquals(path, second.getCachedFilePath(uri));
        assertEquals(CacheStatus.DOWNLOADED, second.getStatus(uri));
    }

    @Test
    public void missingEpisodeEndsInErrorWithoutAFile() throws Exception {
        String uri = "http://localhost:" + StubServer.port() + "/missing.wav";
        send("DOWNLOAD", uri);
        // The target path is read before the download runs, so the file's absence can be checked
        // after the failure.
        String path = service.getPath(uri);
        runStarted();

        assertEquals(CacheStatus.ERROR, service.getStatus(uri));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void htmlPageInsteadOfAudioEndsInErrorWithoutAFile() throws Exception {
        // A page served as HTML must end in ERROR with no file left behind.
        String uri = "http://localhost:" + StubServer.port() + "/7.html";
        send("DOWNLOAD", uri);
        String path = service.getPath(uri);
        runStarted();

        assertEquals(CacheStatus.ERROR, service.getStatus(uri));
        assertFalse(new File(path).exists());
    }
}
