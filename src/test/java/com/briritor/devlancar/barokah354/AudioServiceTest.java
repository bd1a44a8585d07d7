/*
 * Tests AudioService directly against a three-track playlist: two bundled assets and one file-type
 * entry with an http URL. setUp makes every data source report a 10000 ms track with a 100 ms
 * prepare delay, registers a receiver that records each player broadcast as a short name, binds
 * the service and commits the playlist. send delivers an action as a start command with autoplay
 * off and runs pending looper work, and idle advances the fake clock, so positions, completions
 * and repeat behaviour all follow from the milliseconds idled.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Track length in milliseconds for every data source.
     */
    private static final int DURATION = 10000;
    private static final int PREPARE_DELAY = 100;

    /**
     * Receipt order; state changes are stored as the state name and seeks as "POSITION_CHANGED:"
     * with the position.
     */
    private final List<String> broadcasts = new ArrayList<String>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // The host's part: Robolectric's player stands for the decoder of every data source.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE_DELAY));
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
                "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction("com.briritor.devlancar.barokah354.broadcast." + action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                // Keeps the text after the last dot, so the TRACK_CHANGED action is stored as
                // "TRACK_CHANGED".
                String name = action.substring(action.lastIndexOf('.') + 1);
                if (name.equals("STATE_CHANGED")) {
                    name = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.STATE");
                } else if (name.equals("POSITION_CHANGED")) {
                    // -1 stands in the record if the position extra is absent.
                    name += ":" + intent.getIntExtra("com.briritor.devlancar.barokah354.extra.SEEK_POSITION", -1);
                }
                broadcasts.add(name);
            }
        }, filter);
        controller = Robolectric.buildService(AudioService.class).create();
        // Bound as the screens bind it.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(
                new Intent("com.briritor.devlancar.barokah354.audio.action.START"))).getService();
        // The four arrays are parallel: location, title, an empty third field and type, one entry
        // per track.
        playlist = new PlaylistBuilder(context).setId("Audio48886/playlist_396730_341420_48886")
                .addTracks(new String[] {"bell.wav", "chime.wav", "http://localhost:8354/episode1.wav"},
                        new String[] {"Bell", "Chime", "Episode 1"},
                        new String[] {"", "", ""},
                        new String[] {"asset", "asset", "file"})
                .build();
        service.setPlaylist(playlist);
        service.commitPlaylist();
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), AudioService.class);
        // A negative index sends no TRACK_INDEX extra.
        if (index >= 0) {
            intent.putExtra("com.briritor.devlancar.barokah354.extra.TRACK_INDEX", index);
        }
        // Autoplay is switched off before every command.
        service.setAutoPlay(false);
        controller.withIntent(intent).startCommand(0, 1);
        idle(0);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void playAndPrepare(int index) {
        send(service.getPlayAction(), index);
        idle(PREPARE_DELAY);
    }

    @Test
    public void playsBundledTrack() {
        send(service.getPlayAction(), 1);
        assertEquals(PlayerState.Preparing, service.getState());
        // 1100 ms idled minus the 100 ms prepare leaves exactly 1000 ms of play.
        idle(PREPARE_DELAY + 1000);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertEquals("Chime", service.getTrackTitle());
        assertEquals(DURATION, service.getDuration());
        assertEquals(1000, service.getPosition());
        // The full broadcast order for one play from a stopped start.
        assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "Playing"), broadcasts);
    }

    @Test
    public void pausesResumesSeeksAndStops() {
        playAndPrepare(0);
        idle(2000);
        send(service.getPauseAction(), -1);
        assertEquals(PlayerState.Paused, service.getState());
        // A further 1000 ms while paused leaves the position at 2000.
        idle(1000);
        assertEquals(2000, service.getPosition());

        // The Play button sends the current index again: the track resumes where it was.
        send(service.getPlayAction(), playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
        idle(500);
        // 500 ms of play after resuming takes 2000 to 2500.
        assertEquals(2500, service.getPosition());

        service.seekTo(7000);
        // Running posted work delivers the seek's broadcast, which must be the last one recorded.
        idle(0);
        assertEquals(7000, service.getPosition());
        assertEquals("POSITION_CHANGED:7000", broadcasts.get(broadcasts.size() - 1));

        send(service.getStopAction(), -1);
        assertEquals(PlayerState.Stopped, service.getState());
        // Stopping resets the position to zero.
        assertEquals(0, service.getPosition());
    }

    @Test
    public void nextAndPreviousFollowThePlayOrder() {
        playAndPrepare(0);
        // Without shuffle, next and previous move by list order: Bell to Chime and back.
        send(service.getNextAction(), -1);
        assertEquals("Chime", service.getTrackTitle());
        send(service.getPrevAction(), -1);
        assertEquals("Bell", service.getTrackTitle());

        // Shuffle is set on the service's playlist, as the screens do; the drawn order is fixed to
        // one where next and previous differ from the list order.
        service.getPlaylist().setPlaylistMode(PlaylistMode.SHUFFLE);
        // The playlist's order field is replaced with 0, 2, 1, so from Bell at 0 next goes to
        // index 2, Episode 1, and previous back to 0.
        playlist.order.clear();
        playlist.order.addAll(Arrays.asList(0, 2, 1));
        send(service.getNextAction(), -1);
        assertEquals("Episode 1", service.getTrackTitle());
        send(service.getPrevAction(), -1);
        assertEquals("Bell", service.getTrackTitle());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        playAndPrepare(1);
        // With repeat-one, the end of track 1 leaves the index at 1 and the player preparing that
        // track again.
        idle(DURATION);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlayerState.Preparing, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        playAndPrepare(2);
        // With repeat-all, the end of the last track (index 2) wraps to index 0, which plays once
        // prepared.
        idle(DURATION);
        assertEquals(0, playlist.getCurrentIndex());
        idle(PREPARE_DELAY);
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.OFF);
        // With repeat off, play moves 0 to 1 to 2 one track length plus prepare delay at a time,
        // then stops after index 2 with the index left there.
        idle(DURATION);
        assertEquals(1, playlist.getCurrentIndex());
        idle(PREPARE_DELAY + DURATION);
        assertEquals(2, playlist.getCurrentIndex());
        idle(PREPARE_DELAY + DURATION);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void missingBundledFileEndsInErrorAndStopped() {
        // A one-track playlist naming an asset that is not bundled.
        Playlist broken = new PlaylistBuilder(RuntimeEnvironment.getApplication())
                .setId("Audio48886/playlist_396730_341420_48886")
                .addTracks(new String[] {"missing.wav"}, new String[] {"Missing"}, new String[] {""},
                        new String[] {"asset"})
                .build();
        service.setPlaylist(broken);
        service.commitPlaylist();
        send(service.getPlayAction(), 0);

        assertEquals(PlayerState.Stopped, service.getState());
        assertTrue(broadcasts.contains("ERROR"));
        // Stopped is second to last, so exactly one broadcast follows it.
        assertEquals("Stopped", broadcasts.get(broadcasts.size() - 2));
    }

    @Test
    public void pauseWhilePreparingLeavesTheTrackPaused() {
        // Pause arrives before the 100 ms prepare ends; once prepared the track stays paused at 0.
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        idle(PREPARE_DELAY);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(0, service.getPosition());
    }

    @Test
    public void progressTimerRepostsItsTickUntilStopped() {
        // A one-element array lets the lambda count ticks.
        int[] ticks = new int[1];
        ProgressTimer timer = new ProgressTimer(() -> ticks[0]++);
        timer.start();
        idle(1600);
        timer.stop();
        idle(1000);
        // Three ticks within 1600 ms, and none in the 1000 ms after stop.
        assertEquals(3, ticks[0]);
        // 65999 ms is 65 whole seconds; the leftover 999 ms is dropped, not rounded, giving 1:05.
        assertEquals("1:05", TimeFormat.format(65999));
    }
}
