// Stand-in for Flurry's analytics agent: no analytics service is reached here; events go to the log only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        // Nothing to set up: no service is contacted.
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.i(TAG, "event: " + eventId);
        }
    }
}
