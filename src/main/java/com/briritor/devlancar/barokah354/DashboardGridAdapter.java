package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The dashboard's tiles: one per entry of R.array.activity_000_titles, each with its icon from
 * R.array.activity_000_icons, which the ArtworkLoader delivers.
 */
final class DashboardGridAdapter extends BaseAdapter {

    private String[] titles;
    private final ArtworkLoader loader;

    DashboardGridAdapter(Dashboard_000 dashboard) {
        this.titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        this.loader = new ArtworkLoader(dashboard);
    }

    void refresh(Context context) {
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        loader.refresh(context);
        notifyDataSetChanged();
    }

    void release() {
        titles = new String[0];
        loader.release();
        notifyDataSetChanged();
    }

    public int getCount() {
        return titles.length;
    }

    public Object getItem(int position) {
        return titles[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tile = (TextView) convertView;
        if (tile == null) {
            tile = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile, parent, false);
        }
        tile.setText(titles[position]);
        // The tag is the position whose icon the tile shows or waits for: a tile reused for another
        // position asks for that position's icon, which replaces the former one when it arrives.
        if (!Integer.valueOf(position).equals(tile.getTag())) {
            tile.setTag(position);
            final TextView shown = tile;
            loader.load(position, new LoadRequest.Listener() {
                public void onDrawableLoaded(Drawable drawable) {
                    if (Integer.valueOf(position).equals(shown.getTag())) {
                        shown.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                }
            });
        }
        return tile;
    }
}
