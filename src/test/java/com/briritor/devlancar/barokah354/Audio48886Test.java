/*
 * Drives the Audio48886 screen through an AppHost from the dashboard tile and checks its playlist,
 * playback controls, shuffle and repeat modes, context menu and options menu against an
 * AudioService and a local StubServer. Each test gets a fresh host and server in setUp, and
 * tearDown clears Robolectric's data sources and stops the server. Intents the screen sends do not
 * reach the player until host.runServices() is called, so each action is followed by that call,
 * and host.idle() advances the looper clock before timed UI updates are checked. Reopening goes
 * through controller.pause().stop().destroy() and then openFromTile(), which replaces the
 * controller field.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import stubs.StubServer;

/**
 * Audio48886 as the app starts it: its dashboard tile is tapped and the started intent is followed.
 * The test does the host's part: it hands the intents the screen starts to the services that take
 * them, and Robolectric's player stands for the decoder of every data source.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio48886Test {
    /**
     * Prefix of the broadcast actions the playlist manager sends; tests append
     * ".broadcast.PLAYLIST_EXPANDED" or ".broadcast.PLAYLIST_LOADED" and compare with what
     * host.lastBroadcast found.
     */
    private static final String M = "com.briritor.devlancar.barokah354.Audio48886.PlaylistManager";
    private AppHost host;
    private Application app;
    private AudioService player;
    /**
     * Reassigned by each openFromTile(), so lifecycle calls always reach the most recently opened
     * screen.
     */
    private ActivityController<Audio48886> controller;
    /**
     * Null once a test has stopped the server itself, which tells tearDown not to stop it again.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = host.app;
        player = host.service(AudioService.class);
        // The current playlist is held statically, so it is cleared before each test; otherwise a
        // list kept by an earlier test could pass as loaded.
        Audio48886_PlaylistManager.setCurrentPlaylist(null);
        stub = StubServer.start();
    }

    @After
    public void tearDown() {
        // Clears the data sources registered with Robolectric's player so the next test starts
        // with none.
        DataSource.reset();
        if (stub != null) {
            stub.stop();
        }
    }

    private Audio48886 openFromTile() {
        controller = host.openFromTile(Audio48886.class);
        return controller.get();
    }

    @Test
    public void opensFromItsTileWithThePlaylistThenLoadsTheSavedOne() {
        Audio48886 screen = openFromTile();

        assertEquals("Radio", screen.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(screen.findViewById(R.id.seekbar) != null);
        assertEquals(M + ".broadcast.PLAYLIST_EXPANDED", host.lastBroadcast(M, "EXPANDED"));
        String[] expected = {"Chime", "Bell", "Live radio", "Episode 1", "Episode 2"};
        assertEquals(Arrays.asList(expected), Arrays.asList(AppHost.titles(screen.getListView())));

        // Opened again within a day, without the feed: the saved playlist comes back.
        controller.pause().stop().destroy();
        // Delivers what the screen started while closing before the server goes away.
        host.runServices();
        // With the server stopped, the second opening cannot fetch the feed, so the list it shows
        // can only come from what was kept.
        stub.stop();
        stub = null;
        // Clears earlier broadcasts so the LOADED check sees only what the second opening sent.
        shadowOf(app).clearBroadcastIntents();
        screen = openFromTile();
        assertEquals(M + ".broadcast.PLAYLIST_LOADED", host.lastBroadcast(M, "LOADED"));
        assertEquals(Arrays.asList(expected), Arrays.asList(AppHost.titles(screen.getListView())));
    }

    /**
     * Clicks a view and then delivers the intents it started, so the player's state is already
     * updated when the next assertion runs.
     */
    private void tap(Audio48886 screen, int id) {
        screen.findViewById(id).performClick();
        host.runServices();
    }

    @Test
    public void tappingARowPlaysItAndTheControlsDriveThePlayer() {
        Audio48886 screen = openFromTile();
        AudioService service = player;
        ListView list = screen.getListView();
        // Position 1 is the second row, "Bell" in the expected list.
        list.performItemClick(null, 1, 1);
        host.runServices();
        // Lets the player finish preparing before its state is read.
        host.idle(AppHost.PREPARE_DELAY);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Bell", AppHost.text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // Once a second the seek bar and the time take the player's position.
        host.idle(1000);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        int position = seekBar.getProgress();
        // After one second the first periodic update has run, so progress has moved off zero.
        assertTrue(position > 0);
        host.idle(1000);
        assertEquals(AppHost.DURATION, seekBar.getMax());
        // One more second of playback moves progress forward by at least 1000 ms.
        assertTrue(seekBar.getProgress() >= position + 1000);
        // The bar copies the position once a second, so it can trail the player by less than one
        // update period.
        assertTrue(service.getPosition() - seekBar.getProgress() < 1000);
        assertEquals(TimeFormat.format(seekBar.getProgress()), AppHost.text(screen, R.id.time_current));
        assertEquals("0:30", AppHost.text(screen, R.id.time_total));

        // Dragging the seek bar seeks.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 15000, true);
        host.idle(0);
        assertEquals(15, service.getPosition() / 1000);
        assertEquals("0:15", AppHost.text(screen, R.id.time_current));

        // Paused, the time blinks; play resumes it.
        tap(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        // The blink runs on a 500 ms step: hidden after 500 ms, shown again after 1000 ms.
        host.idle(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        host.idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        tap(screen, R.id.play);
        assertEquals(PlayerState.Playing, service.getState());
        // Resuming keeps the position that was reached by seeking, still in the fifteenth second.
        assertEquals(15, service.getPosition() / 1000);
        // After 1500 ms of playback the time is visible, which would not be true at that point if
        // it were still blinking on the 500 ms step.
        host.idle(1500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // From row 1, next goes to row 2 and prev returns to row 1; each change waits for
        // preparation before the title is read.
        tap(screen, R.id.next);
        host.idle(AppHost.PREPARE_DELAY);
        assertEquals("Live radio", AppHost.text(screen, R.id.track_title));
        tap(screen, R.id.prev);
        host.idle(AppHost.PREPARE_DELAY);
        assertEquals("Bell", AppHost.text(screen, R.id.track_title));

        // The RoboMenuItem is wrapped in MenuItemWrapper to match the ActionBarSherlock MenuItem
        // type that onOptionsItemSelected takes.
        assertTrue(screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.stop))));
        host.runServices();
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Stopping also resets the seek bar to the start.
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void shuffleAndRepeatChangeTheModesWithToastsAndStay() {
        Audio48886 screen = openFromTile();
        assertEquals(R.drawable.ic_indicator_shuffle_off, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_off, AppHost.icon(screen, R.id.indicator_repeat));

        // Each tap on the shuffle box flips the mode and shows a toast that names the new state.
        tap(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(PlaylistMode.SHUFFLE, player.getPlaylist().getPlaylistMode());
        tap(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_off, AppHost.icon(screen, R.id.indicator_shuffle));

        // The repeat box cycles through three states: off, current song, all songs, and back to
        // off.
        tap(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_one, AppHost.icon(screen, R.id.indicator_repeat));
        tap(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_all, AppHost.icon(screen, R.id.indicator_repeat));
        tap(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, player.getRepeatMode());

        // The menu items set the same modes, and the choice is there when the screen opens again.
        host.menuThenRunServices(screen, R.id.shuffle_mode_on);
        host.menuThenRunServices(screen, R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, player.getRepeatMode());
        controller.pause().stop().destroy();
        host.runServices();
        screen = openFromTile();
        assertEquals(R.drawable.ic_indicator_shuffle_on, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, AppHost.icon(screen, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
    }

    /** Long-presses a row and picks the context menu entry of the given group. */
    private void contextItem(Audio48886 screen, int row, int group) {
        ListView list = screen.getListView();
        // Brings the row into the visible range, and idle(0) lays the list out before a child is
        // looked up.
        list.setSelection(row);
        host.idle(0);
        // Child views are indexed from the first visible row: with row 3 and first visible 1, the
        // child at index 2 is used.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition())));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getGroupId() == group) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        host.runServices();
    }

    private void finishTrackInfoTask(Audio48886 screen) throws Exception {
        // Null when no track info lookup was started.
        TrackInfoTask task = screen.trackInfoTask;
        if (task != null) {
            ((AsyncTask<?, ?, ?>) task).get();
        }
        host.idle(0);
    }

    @Test
    public void contextMenuShowsTrackInfoSetsSoundsAndShares() throws Exception {
        // Metadata is attached to the chime file so the info dialog has an artist, album and year
        // to show.
        host.addTag("Audio48886/chime.wav", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bells");
        host.addTag("Audio48886/chime.wav", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        host.addTag("Audio48886/chime.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        // Mounted storage is needed for the later steps that set sounds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio48886 screen = openFromTile();

        contextItem(screen, 0, 6);
        finishTrackInfoTask(screen);
        assertEquals("Chime", AppHost.dialogText(R.id.title_text));
        assertEquals("Bells", AppHost.dialogText(R.id.artist_text));
        assertEquals("Tones", AppHost.dialogText(R.id.album_text));
        assertEquals("2013", AppHost.dialogText(R.id.year_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(0);
        assertFalse(screen.showingTrackInfo);
        // Robolectric's showDialog prepares a managed dialog only when it creates it; Android
        // prepares it on every show.
        screen.removeDialog(2);

        // The live stream's status page, while one listener is tuned in.
        try (InputStream listener = new URL("http://localhost:" + StubServer.port() + "/stream").openStream()) {
            listener.read(new byte[64]);
            contextItem(screen, 2, 6);
            finishTrackInfoTask(screen);
        }
        // For the live stream the title text is the row title, a blank line, then the stream title
        // the server reports.
        assertEquals("Live radio\n\n" + StubServer.STREAM_TITLE, AppHost.dialogText(R.id.title_text));
        assertTrue(AppHost.dialogText(R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));

        // Three rows are assigned to sounds; the next checks only need the ringtone and
        // notification to differ and an alarm sound to be set.
        contextItem(screen, 1, 1);
        contextItem(screen, 3, 2);
        contextItem(screen, 0, 3);
        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        String notification = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        assertTrue(ringtone != null && notification != null && !ringtone.equals(notification));
        assertTrue(Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT) != null);
        // The episode's copy holds the bytes that the stub serves for it.
        try (Cursor row = app.getContentResolver().query(Uri.parse(notification),
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            row.moveToFirst();
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/episode1.wav")),
                    Files.readAllBytes(Paths.get(row.getString(0))));
        }

        contextItem(screen, 0, 4);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Chime", share.getStringExtra(Intent.EXTRA_TEXT));

        // A live stream offered as a sound is refused.
        contextItem(screen, 2, 2);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(notification, Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
    }

    /**
     * Counts the broadcasts whose action is exactly the given string.
     */
    private static int count(String action) {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += sent.getAction().equals(action) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void optionsMenuRefreshesShowsAboutSharesAndGoesHome() throws Exception {
        Audio48886 screen = openFromTile();
        assertEquals(1, count(M + ".broadcast.PLAYLIST_EXPANDED"));
        assertTrue(host.menuThenRunServices(screen, R.id.refresh));
        // Refresh expands the playlist again, so the count rises from 1 to 2 while the list stays
        // at five rows.
        assertEquals(2, count(M + ".broadcast.PLAYLIST_EXPANDED"));
        assertEquals(5, screen.getListView().getAdapter().getCount());

        assertTrue(host.menuThenRunServices(screen, R.id.about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("About Barokah 354", shadowOf(about).getTitle().toString());

        // The share item's provider carries what plays now.
        screen.getListView().performItemClick(null, 0, 0);
        host.runServices();
        screen.invalidateOptionsMenu();
        host.idle(0);
        Intent share = AppHost.shareIntent(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Chime", share.getStringExtra(Intent.EXTRA_TEXT));

        // The home item leads back to Dashboard_000.
        assertTrue(host.menuThenRunServices(screen, android.R.id.home));
        assertEquals(Dashboard_000.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
