package com.briritor.devlancar.barokah354;

import android.view.ViewTreeObserver;

/**
 * ViewTreeObserver.OnGlobalLayoutListener that keeps the popup of an
 * ActivityChooserView in step with the view while the popup is showing:
 * dismisses it when the chooser is hidden, otherwise shows it and
 * notifies the chooser's action provider.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        final ActivityChooserView chooserView;

        ChooserLayoutListener(ActivityChooserView view) {
                chooserView = view;
        }

        @Override
        public void onGlobalLayout() {
                // Runs on every layout pass of the tree, so the body has to be cheap and
                // repeatable; c() gates all of it.
                if (chooserView.c()) {
                        if (!chooserView.isShown()) {
                                chooserView.f().dismiss();
                        } else {
                                chooserView.f().show();
                                // A null a only skips the notification; f().show() above has
                                // already run.
                                if (chooserView.a != null) {
                                        chooserView.a
                                                        .subUiVisibilityChanged(true);
                                }
                        }
                }
        }
}
