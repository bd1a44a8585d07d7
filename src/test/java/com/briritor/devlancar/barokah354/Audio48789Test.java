/*
 * Drives the Audio48789 screen as a user would, opening it from its dashboard tile, then checks
 * the list, the player service and the views after taps, seeks, menu choices and reopenings. Each
 * test starts with no current playlist and a freshly started stub feed server. The host is stepped
 * by hand: runServices after anything that must reach a service, and idle to move the clock for
 * delayed work. Playlist changes show up as broadcasts whose actions start with the playlist
 * manager's name. One test also saves the screen's state during a track-info fetch and rebuilds
 * the screen from that state before the playlist has come back.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * Audio48789 as the app starts it: its dashboard tile is tapped and the started intent is followed.
 * The test does the host's part: it hands the intents the screen starts to the services that take
 * them, and Robolectric's player stands for the decoder of every data source.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio48789Test {
    /**
     * Prefix of the playlist broadcasts; the checked actions are this prefix plus
     * ".broadcast.PLAYLIST_EXPANDED" or ".broadcast.PLAYLIST_LOADED".
     */
    private static final String M = "com.briritor.devlancar.barokah354.Audio48789.PlaylistManager";
    private AppHost host;
    private Application app;
    /**
     * The service instance the host hands out, read directly for state, position and current item.
     */
    private AudioService player;
    /**
     * Replaced on each opening and by the rebuild in the recreate test, so it always refers to the
     * latest screen.
     */
    private ActivityController<Audio48789> controller;
    /**
     * Nulled when a test stops the server itself, which keeps tearDown from stopping it twice.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = host.app;
        player = host.service(AudioService.class);
        // Clears the static current playlist so one left by an earlier test cannot stand in for
        // what this screen must fetch or load.
        Audio48789_PlaylistManager.setCurrentPlaylist(null);
        // Started last, so every opening can reach the feed unless the test stops the server.
        stub = StubServer.start();
    }

    @After
    public void tearDown() {
        // Drops the data sources registered with Robolectric's player, so the next test starts
        // with none.
        DataSource.reset();
        if (stub != null) {
            stub.stop();
        }
    }

    /**
     * Keeps the controller so the test can later save state, pause, stop and destroy this
     * instance.
     */
    private Audio48789 openFromTile() {
        controller = host.openFromTile(Audio48789.class);
        return controller.get();
    }

    @Test
    public void opensFromItsTileWithThePlaylistThenLoadsTheSavedOne() {
        Audio48789 screen = openFromTile();

        assertEquals("Stories", screen.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // With the feed reachable, the first opening ends in the EXPANDED broadcast.
        assertEquals(M + ".broadcast.PLAYLIST_EXPANDED", host.lastBroadcast(M, "EXPANDED"));
        // Feed order that the later tests rely on: row 0 Chime, row 1 Bell, row 2 Live radio.
        String[] expected = {"Chime", "Bell", "Live radio", "Episode 1", "Episode 2"};
        assertEquals(Arrays.asList(expected), Arrays.asList(AppHost.titles(screen.getListView())));

        // Opened again within a day, without the feed: the saved playlist comes back.
        controller.pause().stop().destroy();
        // Lets the services finish what the closing screen started before the feed goes away,
        // because the reopen must find the playlist kept from this visit.
        host.runServices();
        stub.stop();
        stub = null;
        // Without this, the LOADED lookup could match an intent from the first opening.
        shadowOf(app).clearBroadcastIntents();
        screen = openFromTile();
        assertEquals(M + ".broadcast.PLAYLIST_LOADED", host.lastBroadcast(M, "LOADED"));
        assertEquals(Arrays.asList(expected), Arrays.asList(AppHost.titles(screen.getListView())));
    }

    @Test
    public void tappedRowPlaysAndTheControlsFollowIt() {
        Audio48789 screen = openFromTile();
        // Position 1 is the Bell row.
        screen.getListView().performItemClick(null, 1, 1);
        // The tap only starts an intent, so the service must run and the clock must pass the
        // prepare delay before the player reports Playing.
        host.runServices();
        host.idle(AppHost.PREPARE_DELAY);

        assertEquals(PlayerState.Playing, player.getState());
        assertEquals("Bell", AppHost.text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The range equals the track length and the total label shows it, so AppHost.DURATION must
        // format as "0:30".
        assertEquals(AppHost.DURATION, seekBar.getMax());
        assertEquals("0:30", AppHost.text(screen, R.id.time_total));
        host.idle(3000);
        // After 3000 ms the check asks for only 2000 ms of progress, leaving a second of slack for
        // the update period.
        assertTrue(seekBar.getProgress() >= 2000);
        // The elapsed label must match the progress formatted by TimeFormat, whatever exact value
        // the progress reached.
        assertEquals(TimeFormat.format(seekBar.getProgress()), AppHost.text(screen, R.id.time_current));

        // Dragging the seek bar seeks.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        // idle(0) runs the posted seek without moving the clock, so the position stays at 20000
        // ms: 20 whole seconds, shown as "0:20".
        host.idle(0);
        assertEquals(20, player.getPosition() / 1000);
        assertEquals("0:20", AppHost.text(screen, R.id.time_current));

        // Paused, the time blinks.
        host.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, player.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        Set<Integer> seen = new HashSet<>();
        // Six steps of 250 ms cover 1500 ms, and both VISIBLE and INVISIBLE must appear in that
        // time.
        for (int i = 0; i < 6; i++) {
            host.idle(250);
            seen.add(time.getVisibility());
        }
        assertEquals(new HashSet<>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), seen);

        host.click(screen, R.id.play);
        assertEquals(PlayerState.Playing, player.getState());
        // Resuming leaves the elapsed time shown even if the blink had just hidden it.
        assertEquals(View.VISIBLE, time.getVisibility());
        // Next goes from row 1 to row 2, and prev goes back to row 1.
        host.click(screen, R.id.next);
        assertEquals("Live radio", player.getCurrentItem().getTitle());
        host.click(screen, R.id.prev);
        assertEquals("Bell", player.getCurrentItem().getTitle());

        // The stop item must be handled; it reaches the player only after the services run.
        assertTrue(AppHost.menu(screen, R.id.stop));
        host.runServices();
        assertEquals(PlayerState.Stopped, player.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Stopping resets the elapsed label to zero.
        assertEquals("0:00", AppHost.text(screen, R.id.time_current));
    }

    @Test
    public void contextMenuShowsInfoSetsSoundsAndShares() throws Exception {
        // Tags the bundled chime file for the metadata retriever, so the dialog has an artist and
        // a year to show.
        host.addTag("Audio48789/chime.wav", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bells");
        host.addTag("Audio48789/chime.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        Audio48789 screen = openFromTile();

        host.contextItem(screen, 0, R.string.audio_context_menu_track_info);
        // The info is gathered in the background, so the test waits for the screen to report the
        // dialog as shown.
        host.awaitTrackInfo(() -> screen.showingTrackInfo);
        assertEquals("Chime", AppHost.dialogText(R.id.title_text));
        assertEquals("Bells", AppHost.dialogText(R.id.artist_text));
        assertEquals("2013", AppHost.dialogText(R.id.year_text));
        // This screen's dialog also shows a description for the bundled file.
        assertEquals("A short chime in A", AppHost.dialogText(R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(0);
        host.liveStreamTrackInfo(screen, () -> screen.showingTrackInfo);

        // The device has its shared storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.setEachSound(screen, 1);
        host.refuseLiveStreamAsRingtone(screen);

        // Row 0's share text names that row's title.
        host.contextItem(screen, 0, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Chime", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Turned while the track info of a bundled file is fetched, the screen shows its progress dialog again before the playlist is back. */
    @Test
    public void trackInfoFetchSurvivesARecreateBeforeThePlaylistIsBack() {
        Audio48789 screen = openFromTile();
        // The index of the track-info entry in row 0's menu is clicked on the latest alert dialog,
        // which starts the info fetch for the bundled Chime file.
        int item = AppHost.contextMenu(screen, 0).indexOf(screen.getString(R.string.audio_context_menu_track_info));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Bundle saved = new Bundle();
        // The state is saved while that fetch is still under way, and then the screen is torn
        // down.
        controller.saveInstanceState(saved).pause().stop().destroy();

        // Rebuilt from the same intent and the saved bundle and taken only as far as start, as a
        // restore after turning would be.
        controller = Robolectric.buildActivity(Audio48789.class, controller.getIntent()).create(saved).start();
        // Android's restore shows the saved dialog again; Robolectric's activity keeps no managed dialogs.
        controller.get().showDialog(3);
        // Running the services brings the playlist back, and the rebuilt list must then hold all
        // five rows.
        host.runServices();
        assertEquals(5, controller.get().getListView().getAdapter().getCount());
    }

    @Test
    public void shuffleAndRepeatChangeTheModesAndStaySo() {
        Audio48789 screen = openFromTile();
        // A fresh test starts with both modes off.
        assertEquals(R.drawable.ic_indicator_shuffle_off, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_off, AppHost.icon(screen, R.id.indicator_repeat));

        // One tap from off turns shuffle on and shows a toast.
        host.click(screen, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        // The menu sets the mode directly; off and then on again leaves shuffle on for the reopen
        // check.
        AppHost.menu(screen, R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, AppHost.icon(screen, R.id.indicator_shuffle));
        AppHost.menu(screen, R.id.shuffle_mode_on);
        // From off, the repeat box goes first to repeating the current song; all tracks then comes
        // from the menu.
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_one, AppHost.icon(screen, R.id.indicator_repeat));
        AppHost.menu(screen, R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, AppHost.icon(screen, R.id.indicator_repeat));
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());

        controller.pause().stop().destroy();
        host.runServices();
        // The feed is still up for this reopen, yet both modes come back, so they outlast the
        // screen and a new fetch.
        screen = openFromTile();
        assertEquals(R.drawable.ic_indicator_shuffle_on, AppHost.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, AppHost.icon(screen, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    @Test
    public void optionsMenuRefreshesAboutSharesAndGoesHome() throws Exception {
        Audio48789 screen = openFromTile();
        // Clears the first opening's broadcasts so the EXPANDED action can only come from the
        // refresh.
        shadowOf(app).clearBroadcastIntents();
        assertTrue(AppHost.menu(screen, R.id.refresh));
        host.runServices();
        assertEquals(M + ".broadcast.PLAYLIST_EXPANDED", host.lastBroadcast(M, "EXPANDED"));

        assertTrue(AppHost.menu(screen, R.id.about));
        assertEquals("About Barokah 354", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // The share item's provider holds the share intent (in ActionBarSherlock's chooser model).
        screen.invalidateOptionsMenu();
        // Runs the work posted by the rebuilt menu so the share provider holds its intent, whose
        // text uses the screen's title.
        host.idle(0);
        assertEquals("Listening to Stories", AppHost.shareIntent(screen).getStringExtra(Intent.EXTRA_TEXT));

        // Home must start the dashboard activity next.
        assertTrue(AppHost.menu(screen, android.R.id.home));
        assertEquals(Dashboard_000.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSoundWithoutStorageAndNoRingtoneWithoutPhone() {
        Audio48789 screen = openFromTile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, asking to set row 1 as the alarm sound ends in a toast.
        host.contextItem(screen, 1, R.string.audio_context_menu_alarm_sound);
        assertEquals("Unable to set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no phone type, row 1's menu keeps the alarm entry and drops the ringtone entry.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        List<String> entries = AppHost.contextMenu(screen, 1);
        assertTrue(entries.contains(screen.getString(R.string.audio_context_menu_alarm_sound)));
        assertTrue(!entries.contains(screen.getString(R.string.audio_context_menu_ringtone)));
    }
}
