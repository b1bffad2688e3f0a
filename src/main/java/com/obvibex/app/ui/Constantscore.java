/*
 * Holds the intent actions, extra names and int message codes that Utils puts on its broadcasts.
 * ACTION_SERVICE addresses the service and ACTION_ACTIVITY addresses the screens.
 */
package com.obvibex.app.ui;

/** Keys of the messages that the screens and the V2Ray service send each other. */
public class Constantscore {
    public static final String ACTION_SERVICE = "com.obvibex.app.action.service";
    public static final String ACTION_ACTIVITY = "com.obvibex.app.action.activity";
    /**
     * EXTRA_KEY carries one of the int codes below, and EXTRA_CONTENT carries a Serializable
     * payload.
     */
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_CONTENT = "content";

    public static final int STATE_RUNNING = 11;
    public static final int STATE_NOT_RUNNING = 12;
    public static final int START_SUCCESS = 31;
    public static final int START_FAILURE = 32;
    public static final int STOP_V2RAY_REQUEST_KEY = 4;
    public static final int STOP_SUCCESS = 41;
    public static final int MEASURE_DELAY = 6;
    public static final int MEASURE_DELAY_SUCCESS = 61;
}
