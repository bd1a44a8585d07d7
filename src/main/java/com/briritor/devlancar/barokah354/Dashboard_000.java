/*
 * A dashboard screen: it shows a grid of buttons and opens another screen for whichever button is
 * tapped. Grid position i is looked up in two parallel string arrays, one of titles and one of
 * class names, and the pair is passed to ActivityLauncher. onCreate sets up, in order, the action
 * bar, the background image, the grid and the adapter. The image's size limits live in static
 * ImageLoader fields, so later instances reuse them. Every lifecycle callback is also forwarded to
 * ActivityHooks, and the options menu holds a share action followed by the default items.
 */
package com.briritor.devlancar.barokah354;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassNamesProvider {
    /**
     * Static, so it is shared by all instances. It is only asked about "button_grid" in the
     * themed, non-home action bar branch.
     */
    private static HomeAsUpChecker settings = new HomeAsUpChecker();

    /**
     * Selects between the plain app-name action bar and the themed one with an up option; it is
     * read in both onCreate and onStart.
     */
    private boolean isHomeMode = true;
    private boolean showRootView = true;
    private boolean showShareMenu = true;

    private ImageView backgroundImage;

    /**
     * The value -1 means no theme has been resolved yet; onCreate looks it up once and onStart
     * reapplies it.
     */
    int themeIndex = -1;
    private DashboardGridAdapter gridAdapter = null;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing dashboard in the task and
     * brings that dashboard forward, instead of stacking a second copy.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // This is the same array onItemClick indexes, so its order must match the titles array and
        // the grid's button order.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    public int getClassNamesArrayResId() {
        return R.array.activity_000_classes;
    }

    @Override
    public void onBackPressed() {
        // The hooks run before super, which performs the default back handling and normally
        // finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_000_layout);

        // On API 10 and below, the slide-in-left / slide-out-right animation pair is applied here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isHomeMode) {
                ActionBarHelper.setDisplayOptions(actionBar, true, false);
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
                actionBar.setHomeButtonEnabled(false);
            } else {
                // The theme is resolved only on first use, so a value that is already set is kept.
                if (themeIndex == -1) {
                    themeIndex = ActionBarHelper.getThemeId(this);
                }
                ActionBarHelper.setDisplayOptions(actionBar, false, settings.shouldUseHomeAsUp(this, "button_grid"));
                ActionBarHelper.applyTheme(this, actionBar, themeIndex);
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Both limits must be positive to count as known; they are static, so a size found
                // by an earlier instance skips the measurement.
                boolean validSize = ImageLoader.maxWidth > 0 && ImageLoader.maxHeight > 0;
                if (!validSize) {
                    ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                    if (rootView != null) {
                        // When no size is known yet, a MaxTextureSizeView is attached to the
                        // content root; the loadImage call below does not wait for it.
                        MaxTextureSizeView view = new MaxTextureSizeView(this);
                        rootView.addView(view);
                    }
                }
                else
                {
                    String m = "Max texture size previously determined: " + ImageLoader.maxWidth + " x " + ImageLoader.maxHeight;
                }
            }
            else
            {
                // MAX TEXTURE SIZE workaround for pre ICS
                String m = "No access to canvas.getMaximumBitmapWidth on API " + Build.VERSION.SDK_INT + ", using 1024 x 1024";
                ImageLoader.maxWidth = 1024;
                ImageLoader.maxHeight = 1024;
            }

            // Runs on every API level, using whatever limits the ImageLoader fields hold at this
            // point.
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.dashboard_000_background_image);
        }

        GridView gridView = (GridView) findViewById(R.id.gridview);
        if (gridView != null) {
            Resources res = getResources();
            if (res != null) {
                // The column count comes from an integer resource, so it can vary with
                // configuration qualifiers.
                gridView.setNumColumns(res.getInteger(R.integer.dashboard_button_columns));
                String m = "columns are " + res.getInteger(R.integer.dashboard_button_columns);
            }
            else {
                // Without Resources, column setup is deferred to a GridLayoutListener that runs on
                // a global layout pass.
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
            }

            // Kept in a field because onResume refreshes it and onDestroy releases it.
            gridAdapter = new DashboardGridAdapter(this);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(this);
        }

        if (showRootView) {
            LinearLayout rootView = (LinearLayout) findViewById(R.id.RootView);
            ActivityHooks.onCreate(this, rootView);
        }

        ScreenHelper.setup(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            // Dialog id 0 is the About dialog. Every other id goes to the framework.
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        if (showShareMenu) {
            // The share items are inflated before the default menu, so they come first in
            // inflation order. The share intent is built once, when the menu is created.
            inflater.inflate(R.menu.dashboard_options_menu, menu);
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                if (sap != null) {
                   	sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(ShareContentBuilder.createShareIntent(this));
                }
            }
        }

   		inflater.inflate(R.menu.default_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        // The adapter is released only after the hooks and super.onDestroy have run.
        gridAdapter.release();

        if (backgroundImage != null) {
            // Clearing both drawables and the field drops this activity's references to the loaded
            // image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String m = "onListItemClick: " + position;

        // Both arrays are read again on each click and indexed in parallel: position 2 pairs
        // titles[2] with names[2]. A launch happens only when names has an entry at that position.
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        String[] names = getResources().getStringArray(R.array.activity_000_classes);

        String title = titles[position];

        if (position < names.length ) {
            ActivityLauncher.launch(this, names[position], title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            default:
                // Short-circuit evaluation: super is consulted only when ActionBarHelper reports
                // the item as unhandled. This overwrites the initial true.
                handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid is refreshed every time the activity returns to the foreground, before the
        // hooks run.
        gridAdapter.refresh(this);
        ActivityHooks.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!isHomeMode) {
            // The stored theme is reapplied at each start, but only in the themed, non-home mode.
            ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);
        }

        ActivityHooks.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike onPause, super runs first here and the hooks run afterwards.
        ActivityHooks.onStop(this);
    }
}
