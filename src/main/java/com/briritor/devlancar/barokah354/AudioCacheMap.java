/*
 * Keeps one CacheItem per URI string in a HashMap and implements CacheStore over it. Setters
 * create the item on first use, getters fall back to CacheItem.empty() for unknown URIs, and only
 * status changes reach the registered listener. createPath and getCacheDirPath name download files
 * under the app's folder on external storage. The map is Parcelable so it can ride in intents; the
 * listener is not written to the parcel, so a map rebuilt from one has no listener until
 * setListener is called.
 */
package com.briritor.devlancar.barokah354;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache map of {@link AudioCacheService}. It travels as the AUDIO_CACHE extra to
 * {@link AudioCacheSaver} and back from {@link AudioCacheLoader}; the listener stays behind.
 */
public class AudioCacheMap implements CacheStore, Parcelable
{
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    final Map<String, CacheItem> items = new HashMap<>();

    private transient CacheListener listener;

    public AudioCacheMap()
    {
    }

    /**
     * Because the item is created on demand, every setter records the URI, so hasItem becomes true
     * even when only the progress or the path was set.
     */
    private CacheItem obtain(String uri)
    {
        CacheItem item = items.get(uri);
        if (item == null)
        {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void notifyStatus(String uri, CacheStatus status)
    {
        if (listener != null)
            listener.onStatusChanged(uri, status);
    }

    @Override
    public void setListener(CacheListener listener)
    {
        this.listener = listener;
    }

    /**
     * Progress alone does not notify the listener; setProgressStatus updates both and notifies
     * once.
     */
    @Override
    public void setProgress(String uri, int progress)
    {
        obtain(uri).progress = progress;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheStatus status)
    {
        CacheItem item = obtain(uri);
        item.progress = progress;
        item.status = status;
        notifyStatus(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheStatus status)
    {
        obtain(uri).status = status;
        notifyStatus(uri, status);
    }

    @Override
    public void setPath(String uri, String path)
    {
        obtain(uri).path = path;
    }

    @Override
    public void setDownloaded(String uri, boolean downloaded)
    {
        obtain(uri).downloaded = downloaded;
    }

    /**
     * Unlike hasItem, this also needs the downloaded flag: an item with a path and a status but
     * downloaded false is not cached.
     */
    @Override
    public boolean isCached(String uri)
    {
        CacheItem item = items.get(uri);
        return item != null && item.downloaded;
    }

    @Override
    public boolean hasItem(String uri)
    {
        return items.containsKey(uri);
    }

    @Override
    public CacheItem getItem(String uri)
    {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public CacheStatus getStatus(String uri)
    {
        return getItem(uri).status;
    }

    @Override
    public String getPath(String uri)
    {
        return getItem(uri).path;
    }

    @Override
    public String getTempPath(String uri)
    {
        return getItem(uri).tempPath;
    }

    /**
     * The file name is the URI's hash and the time of the call, followed by the extension of the
     * URI's last path segment, so each download gets a new file.
     */
    @Override
    public String createPath(String uri)
    {
        String name = Uri.parse(uri).getLastPathSegment();
        int dot = name != null ? name.lastIndexOf('.') : -1;
        String ext = dot >= 0 ? name.substring(dot) : "";

        return getCacheDirPath() + "/" + Integer.toHexString(uri.hashCode()) + "_"
                + Long.toHexString(System.currentTimeMillis()) + ext;
    }

    /**
     * The app's own folder on the external storage: Android/data/PKG/cache/audio.
     */
    @Override
    public String getCacheDirPath()
    {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.briritor.devlancar.barokah354/cache/audio").getPath();
    }

    /**
     * Zero, because the parcel holds only strings and ints and no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Fields go out in the exact order createFromParcel reads them, with downloaded written as 1
     * or 0. Changing one side alone misreads every entry after the change.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet())
        {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.path);
            out.writeString(item.tempPath);
            out.writeString(item.status.name());
            out.writeInt(item.progress);
            out.writeInt(item.downloaded ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
    {
        @Override
        public AudioCacheMap createFromParcel(Parcel in)
        {
            AudioCacheMap map = new AudioCacheMap();
            for (int count = in.readInt(); count > 0; count--)
            {
                CacheItem item = new CacheItem();
                String uri = in.readString();
                item.path = in.readString();
                item.tempPath = in.readString();
                // valueOf rejects a name that is not a CacheStatus constant with
                // IllegalArgumentException.
                item.status = CacheStatus.valueOf(in.readString());
                item.progress = in.readInt();
                item.downloaded = in.readInt() != 0;
                map.items.put(uri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size)
        {
            return new AudioCacheMap[size];
        }
    };
}
