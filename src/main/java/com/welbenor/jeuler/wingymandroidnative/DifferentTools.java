/*
 * Static helpers shared by the app: a table of muscles with their parent groups and name strings,
 * resource lookups by name, photo loading, user settings and the routine alarm. getDrawableFromUri
 * turns a URI into a file path, using MediaStore for non-file schemes, and hands the file to
 * GetRotatedBitmap, which gives an upright, downscaled bitmap. The settings methods read and write
 * the default shared preferences. UpdateAlarm reads the saved minute of the day, asks Routine for
 * the next alarm day, and schedules or cancels the same broadcast intent that CancelAlarm uses.
 * Day numbers here run Monday 1 to Sunday 7, converted from Calendar's Sunday-first numbering.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.Routine;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class DifferentTools {

    /**
     * Keyed by muscle id; each value holds the id of the group the muscle belongs to and its name
     * string. A muscle that is its own group maps to itself, while sub-muscles point at a parent:
     * 10, 15 and 16 belong to 9, and 12, 13 and 14 belong to 2.
     */
    public static final HashMap<String, MusclePair> MusclesInfo = new HashMap<String, MusclePair>() {
        {
            put("1", new MusclePair("1", R.string.MuscleTraps));
            put("2", new MusclePair("2", R.string.MuscleShoulders));
            put("3", new MusclePair("3", R.string.MuscleChest));
            put("4", new MusclePair("4", R.string.MuscleBiceps));
            put("5", new MusclePair("5", R.string.MuscleTriceps));
            put("6", new MusclePair("6", R.string.MuscleLats));
            put("7", new MusclePair("7", R.string.MuscleForearms));
            put("8", new MusclePair("8", R.string.MuscleAbs));
            put("9", new MusclePair("9", R.string.MuscleLegs));
            put("10", new MusclePair("9", R.string.MuscleCalves));
            put("11", new MusclePair("11", R.string.MuscleBack));
            put("12", new MusclePair("2", R.string.MuscleForwardDeltas));
            put("13", new MusclePair("2", R.string.MuscleMiddleDeltas));
            put("14", new MusclePair("2", R.string.MuscleBackwardDeltas));
            put("15", new MusclePair("9", R.string.MuscleButtocks));
            put("16", new MusclePair("9", R.string.MuscleQuads));
            put("17", new MusclePair("17", R.string.Cardio));
        }
    };

    /**
     * With a null collection it only asks whether any sub-muscle has mgrp as parent, returning
     * true at the first one. Otherwise it adds every sub-muscle key, and true means more than one
     * entry. Example: "9" fills the list with 10, 15 and 16 in HashMap order and returns true; "3"
     * yields just "3" and false. A parent group's own key is not added.
     */
    public static Boolean isSuperMuscleGrp(String mgrp, @Nullable Collection<String> muscle_grps) {
        for (Map.Entry<String, MusclePair> mi : MusclesInfo.entrySet())
            if (mi.getValue().MuscleId.equals(mgrp) && !mi.getKey().equals(mgrp)) {
                if (null == muscle_grps)
                    return true;
                else muscle_grps.add(mi.getKey());
            }
        // Nothing was added for an empty list passed in, so the group stands for itself.
        if (muscle_grps != null && muscle_grps.isEmpty()) muscle_grps.add(mgrp);
        return muscle_grps == null ? false : muscle_grps.size() > 1;
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in the app package.
     */
    private static Integer getResourceIdByName(Context context, String res_type, String res_name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(res_name, res_type, packageName);
    }

    public static Integer getStringResIdByName(Context context, String res_name) {
        return getResourceIdByName(context, "string", res_name);
    }

    /**
     * An unknown name resolves to 0, which getString rejects with Resources.NotFoundException.
     */
    public static String getStringResByName(Context context, String res_name) {
        return context.getString(getStringResIdByName(context, res_name));
    }

    public static Integer getDrawableResIdByName(Context context, String res_name) {
        return getResourceIdByName(context, "drawable", res_name);
    }

    /**
     * Decodes the image downsampled to about half the screen height, then rotates it to match its
     * EXIF orientation. A file that does not decode as an image gives null.
     */
    public static Bitmap GetRotatedBitmap(Context context, File file) {
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable EXIF block counts as normal orientation.
        String orientString = exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;

        int rotationAngle = 0;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // For a quarter turn the stored width becomes the shown height, so sampling is based on
        // the width.
        int height = bounds.outHeight;
        if (orientation ==  ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
            height = bounds.outWidth;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
            height = bounds.outWidth;
        }
        // scale the image down to about half the screen height
        opts.inSampleSize = height / (context.getResources().getDisplayMetrics().heightPixels / 2);
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (bm == null) return null;
        Matrix matrix = new Matrix();
        // Rotates about the centre. After the full decode, opts.outWidth and outHeight equal the
        // sampled bitmap's size, so createBitmap covers the whole bitmap.
        matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        return Bitmap.createBitmap(bm, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
    }

    /**
     * A null or empty string, or a file that does not exist or does not decode, falls back to
     * default_image. Any scheme other than "file" is resolved through the MediaStore DATA column.
     */
    public static Drawable getDrawableFromUri(Context context, String strUri) {
        Drawable result = null;
        if (strUri != null && !strUri.isEmpty()) {
            Uri imageUri = Uri.parse(strUri);
            File file;
            // A file URI is used directly as a path.
            if (imageUri.getScheme().equals("file")) {
                String path = Uri.parse(strUri).getPath();
                file = new File(path);
            } else {
                String realPathFromURI = getRealPathFromURI(context, imageUri);
                file = new File(realPathFromURI);
            }

            if (file.exists()) {
                Resources resources = context.getResources();
                Bitmap bitmap = GetRotatedBitmap(context, file);
                if (bitmap != null) result = new BitmapDrawable(resources, bitmap);
            }
        }
        if (null == result) {
            result = ContextCompat.getDrawable(context, R.drawable.default_image);
        }
        return result;
    }
    /**
     * Runs the MediaStore query on the calling thread and returns the DATA path from the first
     * row, or "" when the entry is gone, which names no file.
     */
    static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Calling loadInBackground directly bypasses the loader framework and blocks until the
        // query finishes.
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor == null) return "";
        // Throws IllegalArgumentException if the result has no DATA column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String path = cursor.moveToFirst() ? cursor.getString(column_index) : "";
        cursor.close();
        return path;
    }

    /**
     * Maps Calendar's Sunday 1 through Saturday 7 to Monday 1 through Sunday 7. DAY_OF_WEEK is
     * always 1 to 7, so the default branch is not reached.
     */
    public static Integer getCurrentDayOfWeek() {
        int day_of_week;
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY: day_of_week = 1; break;
            case Calendar.TUESDAY: day_of_week = 2; break;
            case Calendar.WEDNESDAY: day_of_week = 3; break;
            case Calendar.THURSDAY: day_of_week = 4; break;
            case Calendar.FRIDAY: day_of_week = 5; break;
            case Calendar.SATURDAY: day_of_week = 6; break;
            case Calendar.SUNDAY: day_of_week = 7; break;
            default:day_of_week = 1; break;
        }
        return day_of_week;
    }

    /**
     * apply() updates the in-memory values at once and queues the disk write; commit() then writes
     * synchronously on the calling thread. Each setter below does the same.
     */
    public static void saveRoutineRestTime(Context context, int routine_rest_time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("DefaultRoutineRestTime", routine_rest_time);
        spe.apply();
        spe.commit();
    }

    /**
     * Returns 120 when nothing was saved.
     */
    public static int loadRoutineRestTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("DefaultRoutineRestTime", 120);
    }

    public static void saveSetRestTime(Context context, int set_rest_time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("DefaultSetRestTime", set_rest_time);
        spe.apply();
        spe.commit();
    }

    /**
     * Returns 60 when nothing was saved; the key is separate from the routine rest time.
     */
    public static int loadSetRestTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("DefaultSetRestTime", 60);
    }

    public static void SaveTurnOnAlarms(Context context, boolean alarm_is_on) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("NeedAlarms", alarm_is_on);
        spe.apply();
        spe.commit();
    }

    public static boolean LoadTurnOnAlarms(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("NeedAlarms", false);
    }

    public static void SaveAlarmTime(Context context, int alarm_day_time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("AlarmDayTime", alarm_day_time);
        spe.apply();
        spe.commit();
    }

    /**
     * Minutes after midnight, matching UpdateAlarm's hour * 60 + minute; the default 480 is 08:00.
     */
    public static int LoadAlarmDayTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("AlarmDayTime", 8 * 60);
    }

    public static void SaveNoAdData(Context context, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("NoAds", value);
        spe.apply();
        spe.commit();
    }

    public static boolean LoadNoAdData(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("NoAds", false);
    }

    /**
     * Calendar's Sunday 1 becomes 7 and the rest shift down one, so Monday 2 becomes 1 and
     * Saturday 7 becomes 6.
     */
    public static int DayOfWeekToRussianStyle(int day_of_week) {
        return (day_of_week == Calendar.SUNDAY) ? 7 : (day_of_week - 1);
    }

    /**
     * Inverse of DayOfWeekToRussianStyle: 7 gives Calendar.SUNDAY, and 1 gives 2, Calendar.MONDAY.
     */
    public static int DayOfWeekFromRussianStyle(int day_of_week) {
        return (day_of_week == 7) ? Calendar.SUNDAY : (day_of_week + 1);
    }

    /**
     * The excluded id goes only to the custom-exercise check; the static list is checked without
     * exclusion.
     */
    public static boolean DoesExNameExists(String name_to_check, long exclude_ex_from_check) {
        return CustomExercise.HasName(name_to_check, exclude_ex_from_check) ||
                StaticExercisesList.HasName(name_to_check);
    }

    public static void UpdateAlarm(Context context) {
        int day_alarm_time = LoadAlarmDayTime(context);
        Calendar calendar = Calendar.getInstance();
        int current_day_of_week = DifferentTools.DayOfWeekToRussianStyle(calendar.get(Calendar.DAY_OF_WEEK));
        int current_day_mins = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        int next_alarm_day_of_week = Routine.GetNextAlarmDayOfWeek(current_day_of_week);
        // Routine reports 0 when there is no day to alarm on, so any pending alarm is removed.
        if (0 == next_alarm_day_of_week) {
            CancelAlarm(context);
        } else {
            // Today still counts while the alarm time is ahead: at 07:30 (450) with 480 saved, 30
            // minutes are added, and the current seconds are kept.
            if (next_alarm_day_of_week == current_day_of_week && current_day_mins < day_alarm_time) {
                calendar.add(Calendar.MINUTE, day_alarm_time - current_day_mins);
            } else {
                // Otherwise it moves forward to that weekday. From Friday 5 to Monday 1 is -4 + 7
                // = 3 days; today's weekday with the time passed gives 0 + 7, so the alarm lands a
                // week later.
                int day_difference = next_alarm_day_of_week - current_day_of_week;
                if (day_difference <= 0) day_difference += 7;
                calendar.add(Calendar.DAY_OF_YEAR, day_difference);
                calendar.set(Calendar.HOUR_OF_DAY, day_alarm_time / 60);
                calendar.set(Calendar.MINUTE, day_alarm_time % 60);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time even while the device sleeps; set() replaces any
            // alarm with an equal PendingIntent.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), ConstructAlarmPendingIntent(context));
        }
    }

    public static void CancelAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(ConstructAlarmPendingIntent(context));
    }

    /**
     * UpdateAlarm and CancelAlarm build equal intents with request code 0, so both refer to one
     * alarm and cancel removes what set scheduled.
     */
    private static PendingIntent ConstructAlarmPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, WingymBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Values other than 1 to 3 leave the view's image unchanged.
     */
    public static void SetDifficultyImage(int difficulty, ImageView img_view) {
        switch (difficulty) {
            case 1:
                img_view.setImageResource(R.drawable.weight_light);
                break;
            case 2:
                img_view.setImageResource(R.drawable.weight_medium);
                break;
            case 3:
                img_view.setImageResource(R.drawable.weight_heavy);
                break;
        }
    }

    /**
     * True when the build fingerprint contains the marker string.
     */
    public static boolean IsEmulator() {
        return Build.FINGERPRINT.contains("vsemu");
    }

}
