package com.briritor.devlancar.barokah354;

import android.content.Context;

/**
 * The share provider that the options menus name: ActionBarSherlock's own.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }
}
