package com.briritor.devlancar.barokah354;

import android.content.Context;

/**
 * Gives the class names of the screens that the dashboard's tiles open.
 */
interface ClassNamesProvider {

    String[] getClassNamesArray(Context context);
}
