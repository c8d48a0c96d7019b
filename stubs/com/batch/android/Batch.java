// Stand-in for Batch's offer and push service: no server is reached, so no offer ever arrives.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {
    private Batch() {
    }

    public static void setConfig(Config config) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static final class Push {
        private Push() {
        }

        public static void setGCMSenderId(String senderId) {
        }
    }

    public static final class Unlock {
        // Kept only; it is never called since no offer arrives.
        private static BatchUnlockListener listener;

        private Unlock() {
        }

        public static void setUnlockListener(BatchUnlockListener unlockListener) {
            listener = unlockListener;
        }
    }
}
