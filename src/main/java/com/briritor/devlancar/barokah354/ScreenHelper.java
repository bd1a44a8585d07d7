package com.briritor.devlancar.barokah354;

import android.app.Activity;

/**
 * STAND-IN: the per-screen set-up step of the ad and analytics service (see ActivityHooks), called
 * right after ActivityHooks.onCreate. The service is not part of this code, so it does nothing.
 */
final class ScreenHelper {

    private ScreenHelper() {
    }

    static void setup(Activity activity) {
    }
}
