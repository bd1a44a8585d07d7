/*
 * Adapts a Playlist to list rows. The count and items come straight from the playlist, and each
 * row is inflated from the given layout unless a recycled view is passed in. The row's row_title
 * and track_description views then get the track's title and description.
 */
package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The list screens' adapter: one row per track of the playlist, showing its title and
 * description, inflated from the screen's row layout.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Swapping playlists refreshes the attached list at once; a null playlist shows no rows
     * because getCount then returns 0.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow row order, not track identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(rowLayout, parent, false);
        }
        AudioItem item = (AudioItem) getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.track_description)).setText(item.getDescription());
        return row;
    }
}
