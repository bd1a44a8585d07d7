/*
 * Drives the Audio48748 screen end to end under Robolectric, opening it through its dashboard tile
 * while a stub server feeds the playlist. The tests cover the playlist it builds or restores, the
 * playback controls, the shuffle and repeat modes, the context and options menus, and the system
 * sounds it writes. Context menu entries are picked by their menu group id through local helpers
 * rather than by title, and sound choices are checked by reading Settings.System directly.
 * openFromTile and reopen share the controller field, so reopen must follow an openFromTile and
 * closes that instance. After each step that sends intents, runServices hands them to the services
 * before anything is asserted.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * Audio48748 as the app starts it: its dashboard tile is tapped and the started intent is followed.
 * The test does the host's part: it hands the intents the screen starts to the services that take
 * them, and Robolectric's player stands for the decoder of every data source.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio48748Test {
    /**
     * Prefix of the playlist manager's broadcast actions. The tests compare the last broadcast
     * with this prefix plus ".broadcast.PLAYLIST_EXPANDED" or ".broadcast.PLAYLIST_LOADED".
     */
    private static final String M = "com.briritor.devlancar.barokah354.Audio48748.PlaylistManager";
    /**
     * Row titles in list order. Row 0 "Chime", row 1 "Bell" and row 2 "Live radio" are the rows
     * the playback and context menu steps use.
     */
    private static final String[] TITLES = {"Chime", "Bell", "Live radio", "Episode 1", "Episode 2"};
    private AppHost host;
    private Application app;
    private AudioService player;
    private ActivityController<Audio48748> controller;
    /**
     * A new stub starts for each test. A test that stops it early sets this field to null so
     * tearDown does not stop it twice.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = host.app;
        player = host.service(AudioService.class);
        // The current playlist is held statically and is cleared here. Each test then starts
        // without a list left by an earlier one, and the first open builds the list from the feed.
        Audio48748_PlaylistManager.setCurrentPlaylist(null);
        stub = StubServer.start();
    }

    @After
    public void tearDown() {
        // Resets Robolectric's shared DataSource state so that data sources registered by one test
        // do not carry over.
        DataSource.reset();
        if (stub != null) {
            stub.stop();
        }
    }

    private Audio48748 openFromTile() {
        controller = host.openFromTile(Audio48748.class);
        return controller.get();
    }

    /**
     * Takes the stored controller through pause, stop and destroy, then lets the services handle
     * what was sent on closing. It does not open the screen again, so callers follow it with
     * openFromTile.
     */
    private void reopen() {
        controller.pause().stop().destroy();
        host.runServices();
    }

    @Test
    public void opensFromItsTileWithThePlaylistThenLoadsTheSavedOne() {
        Audio48748 screen = openFromTile();

        assertEquals("Long Surahs", screen.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(screen.findViewById(R.id.seekbar) != null);
        // A fresh open with the stub running builds the playlist from the feed and announces it
        // with the EXPANDED broadcast.
        assertEquals(M + ".broadcast.PLAYLIST_EXPANDED", host.lastBroadcast(M, "EXPANDED"));
        assertEquals(Arrays.asList(TITLES), Arrays.asList(AppHost.titles(screen.getListView())));

        // Opened again within a day, without the feed: the saved playlist comes back.
        reopen();
        // With the stub stopped, the reopen cannot fetch the feed, so matching titles prove they
        // came from the saved playlist.
        stub.stop();
        stub = null;
        // Clears the first open's EXPANDED broadcast so the LOADED check sees only what the reopen
        // sent.
        shadowOf(app).clearBroadcastIntents();
        screen = openFromTile();
        assertEquals(M + ".broadcast.PLAYLIST_LOADED", host.lastBroadcast(M, "LOADED"));
        assertEquals(Arrays.asList(TITLES), Arrays.asList(AppHost.titles(screen.getListView())));
    }

    @Test
    public void tappedRowPlaysAndTheControlsFollowIt() {
        Audio48748 screen = openFromTile();
        // Position 1 is the second title, "Bell".
        screen.getListView().performItemClick(null, 1, 1);
        host.runServices();
        // Waits out the player's prepare delay so that the state has reached Playing before it is
        // checked.
        host.idle(AppHost.PREPARE_DELAY);

        assertEquals(PlayerState.Playing, player.getState());
        assertEquals("Bell", AppHost.text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(AppHost.DURATION, seekBar.getMax());
        assertEquals("0:30", AppHost.text(screen, R.id.time_total));
        host.idle(3000);
        // After three seconds of play, the progress must reach at least 2000 ms; the slack allows
        // for the interval between progress updates.
        assertTrue(seekBar.getProgress() >= 2000);
        assertEquals(TimeFormat.format(seekBar.getProgress()), AppHost.text(screen, R.id.time_current));

        // Dragging the seek bar seeks.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        host.idle(0);
        // A progress of 20000 ms puts the player at 20 s (20000 / 1000), and the current time then
        // reads 0:20.
        assertEquals(20, player.getPosition() / 1000);
        assertEquals("0:20", AppHost.text(screen, R.id.time_current));

        // Paused, the time blinks.
        host.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, player.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        Set<Integer> seen = new HashSet<>();
        // Six steps of 250 ms cover 1.5 s. Seeing both VISIBLE and INVISIBLE means the time was
        // toggled at least once while paused.
        for (int i = 0; i < 6; i++) {
            host.idle(250);
            seen.add(time.getVisibility());
        }
        assertEquals(new HashSet<>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), seen);

        host.click(screen, R.id.play);
        assertEquals(PlayerState.Playing, player.getState());
        // The time is checked with no idle after the click, so play must make it visible at once.
        assertEquals(View.VISIBLE, time.getVisibility());
        // Next from "Bell" moves to row 2, "Live radio", and prev returns to "Bell".
        host.click(screen, R.id.next);
        assertEquals("Live radio", AppHost.text(screen, R.id.track_title));
        host.click(screen, R.id.prev);
        assertEquals("Bell", AppHost.text(screen, R.id.track_title));

        assertTrue(host.menuThenRunServices(screen, R.id.stop));
        assertEquals(PlayerState.Stopped, player.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Stopping resets the current time to 0:00.
        assertEquals("0:00", AppHost.text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangeTheModesWithToastsAndStay() {
        Audio48748 screen = openFromTile();
        assertEquals(R.drawable.ic_indicator_shuffle_off, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_off, AppHost.icon(screen, R.id.indicator_repeat));

        // Each press of the shuffle box flips the mode and shows a toast for the new state.
        host.click(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        host.click(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_off, AppHost.icon(screen, R.id.indicator_shuffle));

        // The repeat box cycles through one track, all tracks and off, with a toast at each step.
        // The third press brings the player back to OFF.
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_one, AppHost.icon(screen, R.id.indicator_repeat));
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_all, AppHost.icon(screen, R.id.indicator_repeat));
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, player.getRepeatMode());

        // The menu items set the same modes, and the choice is there when the screen opens again.
        host.menuThenRunServices(screen, R.id.shuffle_mode_on);
        host.menuThenRunServices(screen, R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, player.getRepeatMode());
        reopen();
        screen = openFromTile();
        assertEquals(R.drawable.ic_indicator_shuffle_on, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, AppHost.icon(screen, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
    }

    /** Long-presses a row: the groups of its context menu entries. */
    private List<Integer> contextMenu(Audio48748 screen, int row) {
        // getChildAt counts visible children, so the row matches its adapter position only while
        // the list's first row is at the top.
        ListView list = screen.getListView();
        // The long press must actually open a context menu, or the dialog read below would be an
        // older one.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        // Robolectric shows the context menu as an alert dialog whose list adapter holds the
        // MenuItems in their shown order.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            groups.add(((MenuItem) items.getItem(i)).getGroupId());
        }
        // The group ids keep the entry order, so a caller's indexOf gives the entry's position in
        // the dialog.
        return groups;
    }

    /** Long-presses a row and picks the context menu entry of the given group. */
    private void contextItem(Audio48748 screen, int row, int group) {
        // Finds the position of the first entry in the given group, clicks it, and then runs the
        // services so the chosen action takes effect.
        int i = contextMenu(screen, row).indexOf(group);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        host.runServices();
    }

    /**
     * The positive button dismisses the track info dialog, and the screen's flag must be cleared
     * afterwards.
     */
    private void closeTrackInfo(Audio48748 screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(0);
        assertFalse(screen.showingTrackInfo);
        // Robolectric's showDialog prepares a managed dialog only when it creates it; Android
        // prepares it on every show.
        screen.removeDialog(2);
    }

    /**
     * Reads the named Settings.System value, which is null while it has never been set. The alarm
     * check after the failed attempt relies on that null.
     */
    private String setting(String name) {
        return Settings.System.getString(app.getContentResolver(), name);
    }

    @Test
    public void contextMenuShowsTrackInfoSetsSoundsAndShares() throws Exception {
        host.addTag("Audio48748/chime.wav", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bells");
        host.addTag("Audio48748/chime.wav", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        host.addTag("Audio48748/chime.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        // Storage is mounted before the screen opens because the sound picks later in this test
        // need it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio48748 screen = openFromTile();

        // Group 6 on row 0 opens the track info dialog for "Chime", which shows all three tags
        // added above.
        contextItem(screen, 0, 6);
        host.awaitTrackInfo(() -> screen.showingTrackInfo);
        assertEquals("Chime", AppHost.dialogText(R.id.title_text));
        assertEquals("Bells", AppHost.dialogText(R.id.artist_text));
        assertEquals("Tones", AppHost.dialogText(R.id.album_text));
        assertEquals("2013", AppHost.dialogText(R.id.year_text));
        closeTrackInfo(screen);

        // Row 2 is the live stream. Its title carries the stub server's stream title, and its
        // status text starts with the online message.
        contextItem(screen, 2, 6);
        host.awaitTrackInfo(() -> screen.showingTrackInfo);
        assertEquals("Live radio\n\n" + StubServer.STREAM_TITLE, AppHost.dialogText(R.id.title_text));
        assertTrue(AppHost.dialogText(R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
        closeTrackInfo(screen);

        // Row 1 is picked under group 1, and row 0 under groups 2 and 3. The ringtone must differ
        // from the notification sound, so those two come from different rows.
        contextItem(screen, 1, 1);
        contextItem(screen, 0, 2);
        contextItem(screen, 0, 3);
        String notification = setting(Settings.System.NOTIFICATION_SOUND);
        assertTrue(setting(Settings.System.RINGTONE) != null && notification != null);
        assertFalse(setting(Settings.System.RINGTONE).equals(notification));
        assertTrue(setting(Settings.System.ALARM_ALERT) != null);

        // Group 4 on row 0 starts an ACTION_SEND activity naming "Chime".
        contextItem(screen, 0, 4);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Chime", share.getStringExtra(Intent.EXTRA_TEXT));

        // A live stream offered as a sound is refused.
        contextItem(screen, 2, 2);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(notification, setting(Settings.System.NOTIFICATION_SOUND));
    }

    @Test
    public void optionsMenuRefreshesShowsAboutSharesAndGoesHome() throws Exception {
        Audio48748 screen = openFromTile();
        // Cleared so the EXPANDED broadcast checked next can only come from the refresh.
        shadowOf(app).clearBroadcastIntents();
        assertTrue(host.menuThenRunServices(screen, R.id.refresh));
        assertEquals(M + ".broadcast.PLAYLIST_EXPANDED", host.lastBroadcast(M, "EXPANDED"));
        // The refresh rebuilds the same five titles from the feed.
        assertEquals(Arrays.asList(TITLES), Arrays.asList(AppHost.titles(screen.getListView())));

        assertTrue(host.menuThenRunServices(screen, R.id.about));
        assertEquals("About Barokah 354", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // The share item's provider carries what plays now.
        screen.getListView().performItemClick(null, 0, 0);
        host.runServices();
        screen.invalidateOptionsMenu();
        host.idle(0);
        assertEquals("Listening to Chime", AppHost.shareIntent(screen).getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(host.menuThenRunServices(screen, android.R.id.home));
        // The home item starts the dashboard activity.
        assertEquals(Dashboard_000.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSoundWithoutStorageAndNoRingtoneWithoutPhone() {
        Audio48748 screen = openFromTile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, group 3 on row 1 only shows a toast.
        contextItem(screen, 1, 3);
        assertEquals("Unable to set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());
        // The failed attempt writes nothing, so the alarm setting stays unset.
        assertEquals(null, setting(Settings.System.ALARM_ALERT));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // With no phone, row 1's menu still holds group 3 but drops group 1.
        List<Integer> groups = contextMenu(screen, 1);
        assertTrue(groups.contains(3));
        assertFalse(groups.contains(1));
    }
}
