package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map to the private file FILENAME and broadcasts SAVED or ERROR.
 * The file holds a version, the entry count and, per entry, uri, path, temp path, status name,
 * progress and the downloaded flag; {@link AudioCacheLoader} reads it back.
 */
public class AudioCacheSaver extends IntentService
{
    static final int VERSION = 1;

    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.briritor.devlancar.barokah354.extra.AUDIO_CACHE");

        String action = "com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.SAVED";
        try
        {
            DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
            try
            {
                out.writeInt(VERSION);
                out.writeInt(cache.items.size());
                for (Map.Entry<String, CacheItem> entry : cache.items.entrySet())
                {
                    CacheItem item = entry.getValue();
                    out.writeUTF(entry.getKey());
                    out.writeUTF(item.path);
                    out.writeUTF(item.tempPath);
                    out.writeUTF(item.status.name());
                    out.writeInt(item.progress);
                    out.writeBoolean(item.downloaded);
                }
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            action = "com.briritor.devlancar.barokah354.AudioCacheSaver.broadcast.ERROR";
        }

        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.briritor.devlancar.barokah354.extra.FILENAME", filename);
        sendBroadcast(result);
    }
}
