package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StubServer;

/**
 * Audio48578 as the app starts it: its dashboard tile is tapped and the started intent is followed.
 * The test does the host's part: it hands the intents the screen starts to the services that take
 * them, and Robolectric's player stands for the decoder of every data source.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio48578Test {
    private static final String M = "com.briritor.devlancar.barokah354.Audio48578.PlaylistManager";
    private static final int DURATION = 30000;
    private static final int PREPARE_DELAY = 100;

    private Application app;
    private ServiceController<AudioService> player;
    private Audio48578_PlaylistManager manager;
    private ActivityController<Audio48578> controller;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE_DELAY));
        player = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                player.get().onBind(null));
        manager = Robolectric.buildService(Audio48578_PlaylistManager.class).create().get();
        Audio48578_PlaylistManager.setPlaylist(null);
        stub = StubServer.start();
    }

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands every started service intent to its service, until none is left. */
    private void runServices() {
        idle(0);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(Audio48578_PlaylistManager.class.getName())) {
                manager.onHandleIntent(intent);
            } else if (name.equals(AudioService.class.getName())) {
                player.withIntent(intent).startCommand(0, 1);
            }
            idle(0);
        }
    }

    /** Taps the screen's dashboard tile and starts what it asks for. */
    private Audio48578 openFromTile() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        int tile = Arrays.asList(classes).indexOf(Audio48578.class.getName());
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, tile, tile);
        controller = Robolectric.buildActivity(Audio48578.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        runServices();
        return controller.get();
    }

    private String lastBroadcast(String suffix) {
        String found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().startsWith(M) && sent.getAction().endsWith(suffix)) {
                found = sent.getAction();
            }
        }
        return found;
    }

    private static String[] titles(ListView list) {
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((AudioItem) list.getAdapter().getItem(i)).getTitle();
        }
        return titles;
    }

    @Test
    public void opensFromItsTileWithThePlaylistThenLoadsTheSavedOne() {
        Audio48578 screen = openFromTile();

        assertEquals("Evening Recitations", screen.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(M + ".broadcast.PLAYLIST_EXPANDED", lastBroadcast("EXPANDED"));
        String[] expected = {"Chime", "Bell", "Live radio", "Episode 1", "Episode 2"};
        assertEquals(Arrays.asList(expected), Arrays.asList(titles(screen.getListView())));

        // Opened again within a day, without the feed: the saved playlist comes back.
        controller.pause().stop().destroy();
        runServices();
        stub.stop();
        stub = null;
        shadowOf(app).clearBroadcastIntents();
        screen = openFromTile();
        assertEquals(M + ".broadcast.PLAYLIST_LOADED", lastBroadcast("LOADED"));
        assertEquals(Arrays.asList(expected), Arrays.asList(titles(screen.getListView())));
    }

    private static String text(Audio48578 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(Audio48578 screen, int id) {
        screen.findViewById(id).performClick();
        runServices();
        idle(PREPARE_DELAY);
    }

    private static boolean menu(Audio48578 screen, int id) {
        return screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
    }

    @Test
    public void tappedRowPlaysAndTheControlsFollowIt() {
        Audio48578 screen = openFromTile();
        ListView list = screen.getListView();
        list.performItemClick(null, 1, 1);
        runServices();
        idle(PREPARE_DELAY);

        assertEquals(PlayerState.Playing, player.get().getState());
        assertEquals("Bell", text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(DURATION, seekBar.getMax());
        assertEquals("0:30", text(screen, R.id.time_total));
        idle(3000);
        assertTrue(seekBar.getProgress() >= 2000);
        assertEquals(TimeFormat.format(seekBar.getProgress()), text(screen, R.id.time_current));

        // Dragging the seek bar seeks.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        idle(0);
        assertEquals(20, player.get().getPosition() / 1000);
        assertEquals("0:20", text(screen, R.id.time_current));

        // Paused, the time blinks.
        click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, player.get().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < 6; i++) {
            idle(250);
            seen.add(time.getVisibility());
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), seen);

        click(screen, R.id.play);
        assertEquals(PlayerState.Playing, player.get().getState());
        assertEquals(View.VISIBLE, time.getVisibility());
        click(screen, R.id.next);
        assertEquals("Live radio", player.get().getCurrentItem().getTitle());
        click(screen, R.id.prev);
        assertEquals("Bell", player.get().getCurrentItem().getTitle());

        assertTrue(menu(screen, R.id.stop));
        runServices();
        assertEquals(PlayerState.Stopped, player.get().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(screen, R.id.time_current));
    }
}
