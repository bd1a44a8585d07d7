/*
 * Decides once per instance whether home-as-up applies and caches the answer. It is true when
 * buttonMode is not "none", null included, or when the activity has a parent activity name.
 * Arguments on later calls are ignored.
 */
package com.briritor.devlancar.barokah354;

import android.app.Activity;

public final class HomeAsUpChecker {

    private boolean useHomeAsUp;
    private boolean checked;

    public final boolean shouldUseHomeAsUp(Activity activity, String buttonMode) {
        if (!checked) {
            String str = "shouldUseHomeAsUp called from " + activity;

            useHomeAsUp = !"none".equals(buttonMode) ||
                    ActionBarHelper.getParentActivityName(activity) != null;

            checked = true;
        }

        return useHomeAsUp;
    }
}
