package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from its id, modes, owner and the four parallel track arrays (files, titles,
 * descriptions, types). The screens build non-expandable playlists with it directly.
 */
public class PlaylistBuilder {

    String id;
    String name;
    String owner;
    PlaylistSource source = PlaylistSource.AUTOMATIC;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The id, "AudioNNNNN/playlist_..."; its first part names the asset folder of the tracks.
     */
    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /**
     * The class name of the screen that plays the playlist.
     */
    public PlaylistBuilder setOwner(String className) {
        this.owner = className;
        return this;
    }

    /**
     * Adds the tracks of the four parallel string-array resources.
     */
    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId),
                resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId),
                resources.getStringArray(typesResId));
    }

    /**
     * Adds one track per index of the parallel arrays; types[i] names its TrackType.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
                    TrackType.fromString(types[i])));
        }
        return this;
    }

    public Playlist build() {
        return new Playlist(id, name != null ? name : id, owner, source, playlistMode, repeatMode,
                tracks);
    }
}
