package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * IntentService that makes a bundled or remote track the default ringtone, notification or alarm
 * sound. It copies the asset, or the remote file's bytes from its URL, to the public folder of that sound type on external storage, enters the copy in
 * MediaStore's audio table with the flag of the type, sets it as the type's default and reports
 * RINGTONE_SET, or ERROR with a message, by broadcast.
 */
public class SetRingtoneService
    extends IntentService {

    public  static final String EXTRA_AUDIO_ITEM
            = "com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_ITEM";
    public  static final String EXTRA_AUDIO_FOLDER
            = "com.briritor.devlancar.barokah354.SetRingtoneService.AUDIO_FOLDER";
    public  static final String EXTRA_RINGTONE_TYPE
            = "com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_TYPE";
    public  static final String EXTRA_ERROR_MESSAGE
            = "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR_MESSAGE";

    public  static final String BROADCAST_RINGTONE_SET =
            "com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET";
    public  static final String BROADCAST_ERROR =
            "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    /**
     * The type is a RingtoneManager type: 1 ringtone, 2 notification, 4 alarm. The asset is the
     * item's uri under the playlist folder when that folder is non-empty; a remote file (TrackType
     * FILE) is read from its uri.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        String asset = item.getUri();
        boolean remote = item.getType() == TrackType.FILE;
        if(!remote && folder != null && !"".equals(folder)) {
            asset = folder + "/" + asset;
        }

        try {
            InputStream in = remote ? new URL(asset).openStream() : getAssets().open(asset);
            try {
                String name = new File(asset).getName();
                ContentResolver resolver = getContentResolver();

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(name));
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                Uri uri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: MediaStore creates the file in the public folder and the
                    // copy is written through it, hidden from other apps until it is complete.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, getDirectoryName(type) + "/");
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    if(uri == null) {
                        throw new IOException("Could not add " + name + " to the media store");
                    }
                    try {
                        copy(in, resolver.openOutputStream(uri));
                    } catch(IOException e) {
                        resolver.delete(uri, null, null);
                        throw e;
                    }
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                } else {
                    File dir = Environment.getExternalStoragePublicDirectory(getDirectoryName(type));
                    File file = new File(dir, name);
                    // A copy set before has its row replaced, so the table holds one row per file.
                    resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
                    dir.mkdirs();
                    copy(in, new FileOutputStream(file));
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    if(uri == null) {
                        throw new IOException("Could not add " + file + " to the media store");
                    }
                }

                // Without WRITE_SETTINGS granted (API 23+) this throws SecurityException.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            } finally {
                in.close();
            }
        } catch(IOException e) {
            broadcastError(e.getMessage());
            return;
        } catch(SecurityException e) {
            broadcastError(e.getMessage());
            return;
        }

        Intent broadcast = new Intent(BROADCAST_RINGTONE_SET);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    private static String getDirectoryName(int type) {
        if(type == RingtoneManager.TYPE_NOTIFICATION) {
            return Environment.DIRECTORY_NOTIFICATIONS;
        } else if(type == RingtoneManager.TYPE_ALARM) {
            return Environment.DIRECTORY_ALARMS;
        }
        return Environment.DIRECTORY_RINGTONES;
    }

    private static String getMimeType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private void broadcastError(String message) {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(broadcast);
    }
}
