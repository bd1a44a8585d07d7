package com.briritor.devlancar.barokah354;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen by its class name, as R.array.activity_000_classes gives it; a name without a
 * package is taken to be in the app's package.
 */
final class ActivityLauncher {

    private ActivityLauncher() {
    }

    static void launch(Activity activity, String className, String title) {
        String name = className.indexOf('.') > 0 ? className : activity.getPackageName() + "." + className.replaceFirst("^\\.", "");
        Intent intent = new Intent();
        intent.setClassName(activity, name);
        activity.startActivity(intent);
    }
}
