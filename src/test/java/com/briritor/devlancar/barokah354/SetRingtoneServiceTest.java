/*
 * Starts SetRingtoneService with an intent carrying the AUDIO_ITEM, AUDIO_FOLDER and RINGTONE_TYPE
 * extras, then drains the service's looper so the work has finished. For a successful set,
 * assertSoundSet follows the Settings.System default to its MediaStore row, checks the type flag
 * and that the row is no longer pending, and compares the file's place and bytes with the bundled
 * asset. The failure cases, a missing asset and a download cut off mid-body, must broadcast ERROR
 * and leave the defaults or the media store unchanged.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts SetRingtoneService with the intent a screen's setAsSound sends. Robolectric's media
 * provider stands for MediaStore (rows in SQLite, files on the test's external storage) and its
 * Settings.System holds the defaults that RingtoneManager sets.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The asset at FOLDER/URI is both what the service copies and what assertSoundSet compares the
     * copy with.
     */
    private static final String FOLDER = "Audio48576";
    private static final String URI = "bell.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void setsBundledTrackAsRingtone() throws Exception {
        startService(URI, RingtoneManager.TYPE_RINGTONE);

        // The ringtone default must point to a row flagged IS_RINGTONE whose file sits in the
        // Ringtones directory.
        assertSoundSet(Settings.System.RINGTONE, Environment.DIRECTORY_RINGTONES,
                MediaStore.Audio.AudioColumns.IS_RINGTONE);
        assertEquals("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET", lastBroadcast().getAction());
    }

    @Test
    public void setsNotificationAndAlarmSoundsEachInItsOwnFolder() throws Exception {
        startService(URI, RingtoneManager.TYPE_NOTIFICATION);
        startService(URI, RingtoneManager.TYPE_ALARM);

        assertSoundSet(Settings.System.NOTIFICATION_SOUND, Environment.DIRECTORY_NOTIFICATIONS,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
        assertSoundSet(Settings.System.ALARM_ALERT, Environment.DIRECTORY_ALARMS,
                MediaStore.Audio.AudioColumns.IS_ALARM);
        // Each type changes only its own setting, so the ringtone default is still unset.
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
    }

    @Test
    public void missingBundledFileBroadcastsErrorAndChangesNoDefault() {
        // The ASSET item names a file absent from FOLDER.
        startService("no_such_track.wav", RingtoneManager.TYPE_RINGTONE);

        Intent broadcast = lastBroadcast();
        assertEquals("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR", broadcast.getAction());
        assertNotNull(broadcast.getStringExtra("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR_MESSAGE"));
        // The failure must leave the ringtone default unset.
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
    }

    @Test
    public void downloadCutOffMidwayLeavesNoCopyInTheMediaStore() throws Exception {
        // Port 0 lets the system choose a free port, bound to localhost only.
        try (ServerSocket server = new ServerSocket(0, 0, InetAddress.getByName("localhost"))) {
            Thread cutOff = new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads header lines up to the blank line that ends the request.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The reply announces a chunked body but sends one 4-byte chunk and no closing
                    // zero-length chunk. The socket then closes, so the client sees the body end
                    // early.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\n"
                            + "Transfer-Encoding: chunked\r\n\r\n4\r\nRIFF\r\n").getBytes("US-ASCII"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            cutOff.start();
            // A FILE item with an http URL makes the service download instead of opening an asset.
            startService(new AudioItem("http://localhost:" + server.getLocalPort() + "/bell.wav", "Bell", "", TrackType.FILE),
                    RingtoneManager.TYPE_RINGTONE);
            // The server thread finishes once it has written its partial reply.
            cutOff.join();
        }

        assertEquals("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR", lastBroadcast().getAction());
        // Zero audio rows means nothing from the partial download was kept.
        Cursor rows = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        try {
            assertEquals(0, rows.getCount());
        } finally {
            rows.close();
        }
    }

    private void startService(String uri, int type) {
        // Treats the uri as a file name inside FOLDER's assets.
        startService(new AudioItem(uri, "Bell", "", TrackType.ASSET), type);
    }

    private void startService(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER", FOLDER);
        intent.putExtra("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE", type);
        // startCommand runs onStartCommand with flags 0 and startId 1.
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent)
                .create().startCommand(0, 1).get();
        // The work runs on the IntentService's own thread: wait until it is done.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        // mServiceLooper is IntentService's private field, read by reflection. Idling it runs
        // onHandleIntent to completion before the checks.
        shadowOf(worker).idle();
    }

    /** The default of the setting is a MediaStore row of the type, whose file is the asset's copy. */
    private void assertSoundSet(String setting, String directory, String flag) throws Exception {
        // The setting holds the content Uri of the chosen row, as a string.
        Uri sound = Uri.parse(Settings.System.getString(resolver, setting));
        // The column order fixes the indexes below: 0 is the file path, 1 the type flag, 2 the
        // pending state.
        Cursor row = resolver.query(sound, new String[] { MediaStore.MediaColumns.DATA, flag,
                MediaStore.MediaColumns.IS_PENDING }, null, null, null);
        File file;
        try {
            row.moveToFirst();
            file = new File(row.getString(0));
            // The flag must be 1 and IS_PENDING 0, so the row is marked with the type and
            // published.
            assertEquals(1, row.getInt(1));
            assertEquals(0, row.getInt(2));
        } finally {
            row.close();
        }
        // The media provider stand-in gives every new file a unique name: bell-<n>.wav.
        assertEquals(new File(Environment.getExternalStorageDirectory(), directory), file.getParentFile());
        assertTrue(file.getName().startsWith("bell") && file.getName().endsWith(".wav"));
        // The copy must match the bundled asset byte for byte.
        assertArrayEquals(readAll(app.getAssets().open(FOLDER + "/" + URI)), readAll(new FileInputStream(file)));
    }

    /**
     * Closes the stream whether or not reading throws.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Newest recorded broadcast; throws if none was sent.
     */
    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }
}
