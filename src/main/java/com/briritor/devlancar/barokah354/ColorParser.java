package com.briritor.devlancar.barokah354;

import android.graphics.Color;

/**
 * Parses the screens' colour strings; throws IllegalArgumentException for one it cannot read.
 */
final class ColorParser {

    private ColorParser() {
    }

    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
