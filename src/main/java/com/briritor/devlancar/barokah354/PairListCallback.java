/*
 * Declares a single sort callback that takes two raw lists.
 */
package com.briritor.devlancar.barokah354;

import java.util.List;

public interface PairListCallback {

    public abstract void sort(List first, List second);
}
