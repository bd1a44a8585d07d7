package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The dashboard's tiles: one per entry of R.array.activity_000_titles.
 */
final class DashboardGridAdapter extends BaseAdapter {

    private String[] titles;

    DashboardGridAdapter(Dashboard_000 dashboard) {
        this.titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
    }

    void refresh(Context context) {
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        notifyDataSetChanged();
    }

    void release() {
        titles = new String[0];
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

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tile = (TextView) convertView;
        if (tile == null) {
            tile = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile, parent, false);
        }
        tile.setText(titles[position]);
        return tile;
    }
}
