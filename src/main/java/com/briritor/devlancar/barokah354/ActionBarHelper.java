package com.briritor.devlancar.barokah354;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the dashboard and the list screens. A screen's index is its position
 * in R.array.activity_000_classes, which also gives its title in R.array.activity_000_titles.
 */
final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /**
     * Position of the context's class in the dashboard's class list, or -1 when it has none.
     */
    static int getThemeId(Context context) {
        String[] names = context.getResources().getStringArray(R.array.activity_000_classes);
        String name = context.getClass().getName();
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    static void setDisplayOptions(ActionBar actionBar, boolean isRoot, boolean homeAsUp) {
        actionBar.setHomeButtonEnabled(!isRoot);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int index) {
        if (index >= 0) {
            actionBar.setTitle(getTitle(activity, index));
        }
    }

    /**
     * Applies the title again on every onStart.
     */
    static void refreshTheme(ActionBar actionBar, int index) {
        if (actionBar != null && index >= 0) {
            actionBar.setTitle(getTitle(actionBar.getThemedContext(), index));
        }
    }

    /**
     * The screen's title from the dashboard's titles, or the app's name for -1.
     */
    static String getTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * The items of R.menu.default_options_menu: home goes back to the dashboard, about shows dialog 0.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activity.startActivity(Dashboard_000.createIntent(activity));
            return true;
        }
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }

    static String getParentActivityName(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (info.parentActivityName != null) {
                return info.parentActivityName;
            }
            return info.metaData != null ? info.metaData.getString("android.support.PARENT_ACTIVITY") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
