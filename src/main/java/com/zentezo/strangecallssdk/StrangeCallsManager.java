package com.zentezo.strangecallssdk;

import android.content.Context;

/**
 * Entry point of the number-marking SDK. The app initialises it once at start.
 */
public class StrangeCallsManager {
    private static StrangeCallsManager instance;
    private final Context context;

    private StrangeCallsManager(Context context) {
        this.context = context;
    }

    /** Keeps the application context in the one instance. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new StrangeCallsManager(context.getApplicationContext());
        }
    }

    public static StrangeCallsManager getInstance() {
        return instance;
    }
}
