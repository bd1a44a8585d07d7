package com.briritor.devlancar.barokah354;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the tick it is given every half second on the main thread from start until stop. The
 * screens give it a tick that flips the current-time label, so the label blinks while paused.
 */
public class ProgressTimer {
    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean started;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (started) {
                tick.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public ProgressTimer(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.postDelayed(repeater, INTERVAL_MILLIS);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(repeater);
    }
}
