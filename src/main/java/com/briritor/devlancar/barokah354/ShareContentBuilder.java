package com.briritor.devlancar.barokah354;

import android.content.Context;
import android.content.Intent;

/**
 * The dashboard's share intent: a plain text that names the app.
 */
final class ShareContentBuilder {

    private ShareContentBuilder() {
    }

    static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, context.getString(R.string.app_name)));
        return intent;
    }
}
