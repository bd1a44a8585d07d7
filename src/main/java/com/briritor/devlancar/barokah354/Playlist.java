package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks, with the track being played, the play order and the mirror of the
 * audio service's player state. Built by PlaylistBuilder (from resources) or PlaylistExpander (on a
 * PlaylistManager's thread), and stored by PlaylistFile.
 */
public class Playlist {

    final String id;
    final String name;
    final String owner;
    final PlaylistSource source;
    final List<AudioItem> tracks;

    /** The play order in SHUFFLE mode: a permutation of the track indexes. */
    final List<Integer> order;

    PlaylistMode playlistMode;
    RepeatMode repeatMode;
    int currentIndex = -1;
    PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, String owner, PlaylistSource source,
            PlaylistMode playlistMode, RepeatMode repeatMode, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.source = source;
        this.playlistMode = playlistMode;
        this.repeatMode = repeatMode;
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.order = new ArrayList<Integer>();
        for (int i = 0; i < this.tracks.size(); i++) {
            order.add(i);
        }
    }

    /**
     * Whether the track arrays hold an entry (a podcast feed) that has to be expanded by the
     * PlaylistManager before the list can be shown.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromString(types[i]).isExpandable() && !TextUtils.isEmpty(files[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before a playlist is compared with the service's; playlists hold no state that has to
     * be brought up to date first.
     */
    public static void prepareComparison() {
    }

    /**
     * The same playlist (same id), though maybe another object with other tracks.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    /**
     * Both play their tracks in the same shuffle order.
     */
    public boolean hasSameOrder(Playlist other) {
        return other != null && order.equals(other.order);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public PlaylistSource getSource() {
        return source;
    }

    /**
     * The part of the id before the first '/': the asset folder of the bundled tracks.
     */
    public String getFolder() {
        if (id == null) {
            return "";
        }
        int slash = id.indexOf('/');
        return slash < 0 ? id : id.substring(0, slash);
    }

    public int size() {
        return tracks.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (AudioItem.isSameItem(tracks.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (TextUtils.equals(tracks.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /**
     * Draws a new play order for SHUFFLE mode.
     */
    public void shuffle() {
        Collections.shuffle(order);
    }

    /**
     * Moves to the next track in the play order. A track that ends (AUTOMATIC) is played again
     * under ONE_TRACK; after the last track the list starts over under ALL_TRACKS or when asked
     * for (MANUAL). Returns false when the list has ended.
     */
    public boolean next(AdvanceReason reason) {
        if (tracks.isEmpty()) {
            return false;
        }
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= tracks.size()) {
            if (reason != AdvanceReason.MANUAL && repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Moves to the previous track in the play order, from the first to the last.
     */
    public void previous() {
        if (tracks.isEmpty()) {
            return;
        }
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            position = tracks.size() - 1;
        }
        currentIndex = indexAt(position);
    }

    private int positionOf(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        return playlistMode == PlaylistMode.SHUFFLE ? order.indexOf(index) : index;
    }

    private int indexAt(int position) {
        return playlistMode == PlaylistMode.SHUFFLE ? order.get(position) : position;
    }
}
