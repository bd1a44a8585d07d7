package com.briritor.devlancar.barokah354;

/**
 * STAND-IN: the settings of the analytics service that ActivityHooks stands in for. The About
 * dialog asks for them; the service is not part of this code, so there is nothing in them.
 */
final class AnalyticsInfo {

    private static final AnalyticsInfo INSTANCE = new AnalyticsInfo();

    private AnalyticsInfo() {
    }

    static AnalyticsInfo get() {
        return INSTANCE;
    }
}
