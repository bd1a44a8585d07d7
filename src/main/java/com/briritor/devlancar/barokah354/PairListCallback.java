package com.briritor.devlancar.barokah354;

import java.util.List;

/**
 * Delivers two lists in one call. Raw List leaves the element types unchecked.
 */
public interface PairListCallback {

    public abstract void onPairsReady(List first, List second);
}
