package com.briritor.devlancar.barokah354;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * STAND-IN: the lifecycle hooks of an ad and analytics service that is not part of this code. The
 * screens call them through their lifecycle; this stand-in records nothing and shows no banner in
 * the content layout that it is handed.
 */
final class ActivityHooks {

    private ActivityHooks() {
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
