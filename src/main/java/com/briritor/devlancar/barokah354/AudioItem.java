package com.briritor.devlancar.barokah354;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. The uri is a file name in the playlist's asset folder for bundled
 * tracks, and a URL otherwise. Travels as an intent extra, hence Parcelable.
 */
public class AudioItem implements Parcelable {

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, "", "", "");
    }

    public AudioItem(String uri, String title, String description, TrackType type,
            String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /**
     * The item that stands for "no item".
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getType() {
        return type;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /**
     * A file bundled in the assets, in the playlist's folder.
     */
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * A remote file that can be downloaded into the cache.
     */
    public boolean isCacheable() {
        return type == TrackType.FILE;
    }

    /**
     * Reached over the network, so its URI is worth sharing.
     */
    public boolean isRemote() {
        return type != TrackType.ASSET;
    }

    public boolean isSameItem(AudioItem other) {
        return isSameItem(this, other);
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.type == b.type && TextUtils.equals(a.uri, b.uri)
                && TextUtils.equals(a.title, b.title)
                && TextUtils.equals(a.description, b.description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem(source.readString(), source.readString(), source.readString(),
                    TrackType.valueOf(source.readString()), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
