/*
 * Sets the dashboard grid's column count from the dashboard_button_columns integer on the first
 * layout pass that finds the grid, then unregisters itself.
 */
package com.briritor.devlancar.barokah354;

import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Sets the dashboard grid's column count on its first layout, then removes itself.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Dashboard_000 dashboard;

    GridLayoutListener(Dashboard_000 dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onGlobalLayout() {
        GridView gridView = (GridView) dashboard.findViewById(R.id.gridview);
        // If the grid or the resources are missing, the listener stays registered and tries again
        // on the next layout.
        if (gridView != null && dashboard.getResources() != null) {
            gridView.setNumColumns(dashboard.getResources().getInteger(R.integer.dashboard_button_columns));
            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
