// Small working replacement for a rate-this-app prompt: counts launches and days since the
// first start in the default SharedPreferences and asks the user to rate the app when both are met.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public final class RateThisApp {
    private static final String KEY_FIRST_START = "rta_first_start";
    private static final String KEY_LAUNCH_COUNT = "rta_launch_count";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);

    private RateThisApp() {
    }

    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    public static void onStart(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_FIRST_START)) {
            editor.putLong(KEY_FIRST_START, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || !prefs.contains(KEY_FIRST_START)) {
            return;
        }
        long elapsed = System.currentTimeMillis() - prefs.getLong(KEY_FIRST_START, 0);
        if (elapsed < config.criteriaInstallDays * DAY_MILLIS
                || prefs.getInt(KEY_LAUNCH_COUNT, 0) < config.criteriaLaunchTimes) {
            return;
        }
        // The cancel button has no listener, so the stored counts stay met and the prompt comes
        // back on the next call; the kobakei library restarts the wait when that button is
        // pressed.
        new AlertDialog.Builder(context)
                .setTitle(R.string.rta_dialog_title)
                .setMessage(R.string.rta_dialog_message)
                .setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // No store app installed: nothing more to do.
                        }
                    }
                })
                .setNeutralButton(R.string.rta_dialog_cancel, null)
                .setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
    }
}
