/*
 * Runs each load on the IntentService worker thread. It opens the named private file, fills a
 * fresh AudioCacheMap entry by entry, and broadcasts one result intent carrying the filename and
 * that map. The action is LOADED for a complete read or a missing file, and ERROR for any other
 * IOException.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the private file FILENAME, as {@link AudioCacheSaver} wrote it, and
 * broadcasts LOADED with the map as AUDIO_CACHE; a missing file loads as an empty map.
 */
public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FILENAME");
        AudioCacheMap cache = new AudioCacheMap();

        String action = "com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.LOADED";
        try
        {
            DataInputStream in = new DataInputStream(openFileInput(filename));
            try
            {
                // The leading int is skipped and the entry count follows it; a count of zero or
                // less reads no entries.
                in.readInt();
                for (int count = in.readInt(); count > 0; count--)
                {
                    CacheItem item = new CacheItem();
                    String uri = in.readUTF();
                    item.path = in.readUTF();
                    item.tempPath = in.readUTF();
                    // CacheStatus.valueOf throws IllegalArgumentException for a stored name that
                    // is no longer a constant, and nothing here catches it.
                    item.status = CacheStatus.valueOf(in.readUTF());
                    item.progress = in.readInt();
                    item.downloaded = in.readBoolean();
                    cache.items.put(uri, item);
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // No cache saved yet: the empty map is loaded.
        }
        catch (IOException e)
        {
            // Entries read before the failure stay in the map, so an ERROR broadcast can still
            // carry a partial cache.
            action = "com.briritor.devlancar.barokah354.AudioCacheLoader.broadcast.ERROR";
        }

        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.briritor.devlancar.barokah354.extra.FILENAME", filename);
        result.putExtra("com.briritor.devlancar.barokah354.extra.AUDIO_CACHE", cache);
        sendBroadcast(result);
    }
}
