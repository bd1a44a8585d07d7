/*
 * Robolectric tests for the Dashboard_000 launcher screen. They cover the grid's titles and icons,
 * ArtworkLoader's delivery rules, the activity a tile starts, the About and share menu items, and
 * leaving through back. Expected values come from the app's own resource arrays, so each grid
 * position is checked against the same index in activity_000_titles, activity_000_icons or
 * activity_000_classes.
 */
package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * setup() takes the activity through create, start, resume and visible. JUnit builds a new
     * test instance for each test method, so these field initialisers give every test its own
     * freshly resumed dashboard.
     */
    private final ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
    private final Dashboard_000 dashboard = controller.get();

    @Test
    public void startsOnTheGridOfScreens() {
        assertEquals("Barokah 354", dashboard.getSupportActionBar().getTitle());
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        // The count is fixed at 16, and each tile's text must equal the title at the same index,
        // so the array's order is the grid's order.
        assertEquals(16, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter build a new tile rather than reuse one.
            TextView tile = (TextView) grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], tile.getText().toString());
        }
        assertNotNull(((ImageView) dashboard.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void tileShowsItsIconFromTheLoader() throws Exception {
        TextView tile = (TextView) ((GridView) dashboard.findViewById(R.id.gridview)).getChildAt(5);
        // Icons reach the tile later, through the loader. Compound drawables come in left, top,
        // right, bottom order, so index 1 is the icon above the text.
        AppHost.idleUntil(() -> tile.getCompoundDrawables()[1] != null);
        Drawable icon = tile.getCompoundDrawables()[1];
        TypedArray icons = dashboard.getResources().obtainTypedArray(R.array.activity_000_icons);
        // getCreatedFromResId links the drawable to its resource. Tile 5 must carry the icon id
        // stored at index 5 of the icons array.
        assertEquals(icons.getResourceId(5, 0), shadowOf(icon).getCreatedFromResId());
        assertEquals("Sermons", tile.getText().toString());
    }

    @Test
    public void loaderReloadsAClearedArrayAndDropsWhatItCannotLoad() throws Exception {
        TypedArray icons = dashboard.getResources().obtainTypedArray(R.array.activity_000_icons);
        ArtworkLoader loader = new ArtworkLoader(dashboard);
        // arrayRef is emptied before any load, so the first request for index 3 must still find
        // the icon id at index 3 of the array.
        loader.arrayRef.clear();
        assertEquals(icons.getResourceId(3, 0), shadowOf(await(loader, 3)).getCreatedFromResId());
        List<Drawable> outside = new ArrayList<>();
        // icons.length() is one past the last valid index. After the next await returns, the empty
        // list shows that this out-of-range request was dropped.
        loader.load(icons.length(), outside::add);
        await(loader, 3);
        assertTrue(outside.isEmpty());
        // Once released, only what is cached still arrives.
        loader.release();
        List<Drawable> uncached = new ArrayList<>();
        // Index 4 was never requested, so it is not cached and must not arrive after release.
        // Index 3, loaded earlier, still comes back.
        loader.load(4, uncached::add);
        assertEquals(icons.getResourceId(3, 0), shadowOf(await(loader, 3)).getCreatedFromResId());
        assertTrue(uncached.isEmpty());
    }

    /**
     * Requests one index, waits until the callback has added a drawable to the list, and returns
     * the first one delivered.
     */
    private Drawable await(ArtworkLoader loader, int index) throws InterruptedException {
        List<Drawable> delivered = new ArrayList<>();
        loader.load(index, delivered::add);
        AppHost.idleUntil(() -> !delivered.isEmpty());
        return delivered.get(0);
    }

    @Test
    public void tileStartsItsScreen() {
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        // Clicking position 9 (id 9) must start the class named at index 9 of
        // activity_000_classes.
        grid.performItemClick(null, 9, 9);
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity hands that intent back.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(classes[9], started.getComponent().getClassName());
    }

    @Test
    public void aboutItemShowsTheAboutDialog() {
        // The Robolectric menu item is wrapped in ActionBarSherlock's MenuItemWrapper to fit the
        // handler's parameter type. A true result means the About id was handled.
        assertTrue(dashboard.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.about))));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("About Barokah 354", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Build 4.6.2/336", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
        assertEquals("Copyright 2016", ((TextView) dialog.findViewById(R.id.copyright)).getText().toString());
    }

    @Test
    public void shareItemCarriesTheAppShareIntent() throws Exception {
        // Rebuilding the menu and draining the main looper lets the share item be prepared before
        // its intent is read.
        dashboard.invalidateOptionsMenu();
        shadowOf(dashboard.getMainLooper()).idle();
        Intent share = AppHost.shareIntent(dashboard);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Barokah 354"));
    }

    @Test
    public void backLeavesTheAppThroughTheWholeLifecycle() {
        // Back must mark the activity as finishing. The controller then drives pause, stop and
        // destroy, so teardown runs to the end.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
        controller.pause().stop().destroy();
    }
}
