// Stand-in for an unlock check against a server that cannot be reached here: it always refuses
// (the listener is never called).
package com.torronix.appvalidator;

import android.app.AlertDialog;
import android.content.Context;

public final class AppValidator {
    private AppValidator() {
    }

    public interface OnAppValidatorListener {
        void validated();
    }

    public static void isIapToUnlock(Context context, OnAppValidatorListener listener) {
        // No server to ask: never validated.
    }

    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
