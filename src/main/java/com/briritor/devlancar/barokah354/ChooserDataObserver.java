/*
 * Relays change events from an observed data set to the chooser view's b field. Each callback
 * first runs the base DataSetObserver behaviour, then calls the matching notify method on b.
 */
package com.briritor.devlancar.barokah354;

import android.database.DataSetObserver;

/**
 * DataSetObserver that forwards onChanged/onInvalidated to the adapter
 * held in {@code ActivityChooserView.b}.
 */
final class ChooserDataObserver extends DataSetObserver {
    ChooserDataObserver(ActivityChooserView chooserView) {
        super();
        this.chooserView = chooserView;
    }

    public void onChanged() {
        super.onChanged();
        chooserView.b.notifyDataSetChanged();
    }

    public void onInvalidated() {
        super.onInvalidated();
        chooserView.b.notifyDataSetInvalidated();
    }

    final ActivityChooserView chooserView;
}
