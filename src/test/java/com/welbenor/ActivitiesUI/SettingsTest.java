/*
 * Drives the settings screen as a user would, starting each test from the main activity that
 * AppTestBase builds and reaching every other screen through the intents it starts, which Follow
 * turns into live activities. The tests check that typed rest defaults outlive the screen and seed
 * new routines and sets. They check that reminders become alarms on routine days and reschedule
 * themselves after firing, that statistics go only after a confirmation, and that the shop's
 * purchase callback turns a bought item into a routine template. Clicks are followed by an idle of
 * the main looper, so posted work has run before any assertion.
 */
package com.welbenor.ActivitiesUI;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbenor.AppTestBase;
import com.welbenor.DataBase.Attempt;
import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.ShopGoodsInfo;
import com.welbenor.wingym.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Each call builds a new SettingsActivity from the intent the main screen started, so a second
     * call shows only what the first instance stored, not what its views still hold.
     */
    SettingsActivity OpenSettings() {
        Click(Root(mMain), "Settings");
        return Follow(mMain, SettingsActivity.class);
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails the test with an exception instead of an assertion message.
     */
    static String Text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void RestDefaultsAreKeptAndUsedForNewRoutinesAndSets() {
        SettingsActivity settings = OpenSettings();
        // No save button is pressed; the reopened screen below is what proves the typed values
        // were stored.
        RoutinesTest.Type((EditText) settings.findViewById(R.id.default_routine_rest_time_value), "150");
        RoutinesTest.Type((EditText) settings.findViewById(R.id.default_set_rest_time_value), "45");

        settings = OpenSettings();
        assertEquals("150", Text(Root(settings), R.id.default_routine_rest_time_value));
        assertEquals("45", Text(Root(settings), R.id.default_set_rest_time_value));

        Click(Root(mMain), "Routines");
        RoutineListActivity list = Follow(mMain, RoutineListActivity.class);
        // The routine is created from the list screen, and it must get the stored routine default
        // of 150 between sets.
        RoutinesTest.NewRoutine(list, "Fresh", 0);
        // This is the only routine in the test, so position 0 is the one just created.
        Routine routine = Routine.GetAll().get(0);
        assertEquals(Integer.valueOf(150), routine.fTimeBetween);

        shadowOf((ListView) list.findViewById(R.id.routines_list)).performItemClick(0);
        SetListActivity sets = Follow(list, SetListActivity.class);
        // Adding an exercise goes through the muscle group and exercise list screens, each reached
        // by following the intent the previous one started.
        shadowOf(sets).clickMenuItem(R.id.add_exercise);
        MuscleGroupsActivity groups = Follow(sets, MuscleGroupsActivity.class);
        Click(CatalogueTest.MuscleButtons(groups, FrontManFragment.class), "Abs");
        ExerciseListActivity exercises = Follow(groups, ExerciseListActivity.class);
        ((ListView) exercises.findViewById(R.id.exercises_list)).getChildAt(0).findViewById(R.id.add_to_routine_from_list).performClick();
        assertEquals(Integer.valueOf(45), Set.GetSetsForRoutine(routine.getId()).get(0).fRestTime);
    }

    /**
     * Returns null when nothing is scheduled, otherwise the trigger time as a Calendar in the
     * default time zone. peekNextScheduledAlarm leaves the alarm in place, so repeated calls see
     * the same one until it is replaced or cancelled.
     */
    static Calendar NextAlarm(Context context) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        if (alarm == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTriggerAtMs());
        return calendar;
    }

    @Test
    public void RemindersFollowTheRoutineDaysAndTheChosenTime() throws Exception {
        // Steps the current weekday number forward by one within 1 to 7: 3 gives 4, and 7 gives 7
        // % 7 + 1 = 1.
        int tomorrow = DifferentTools.getCurrentDayOfWeek() % 7 + 1;
        NewRoutine("Tomorrow", tomorrow);
        SettingsActivity settings = OpenSettings();
        // With reminders off, the time row is hidden and the shown time is the default 08:00.
        assertEquals(View.GONE, settings.findViewById(R.id.alarm_time_layout).getVisibility());
        assertEquals("08:00", Text(Root(settings), R.id.alarm_textview));

        // Turning reminders on schedules the first alarm; DayOfWeekToRussianStyle converts its
        // Calendar weekday into the numbering the routine was saved with, so it must equal
        // tomorrow, at the default 8:00.
        settings.findViewById(R.id.alarm_checkbox).performClick();
        Calendar alarm = NextAlarm(settings);
        assertEquals(tomorrow, DifferentTools.DayOfWeekToRussianStyle(alarm.get(Calendar.DAY_OF_WEEK)));
        assertEquals(8, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, alarm.get(Calendar.MINUTE));

        settings.findViewById(R.id.alarm_time_button).performClick();
        // The latest dialog is the picker the button just opened; confirming it and idling the
        // looper runs its callback, which must update both the label and the scheduled alarm.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();
        assertEquals("19:30", Text(Root(settings), R.id.alarm_textview));
        alarm = NextAlarm(settings);
        assertEquals(19, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, alarm.get(Calendar.MINUTE));

        // The alarm arrives: a notification, and the alarm for the next routine day.
        shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        // Idling after sending the alarm's pending intent lets its receiver post the notification
        // and schedule the next alarm.
        Idle();
        List<Notification> notifications = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(settings.getString(R.string.TrainingDayNotification), shadowOf(notifications.get(0)).getContentText().toString());
        // The notification's tap target is read from the intent saved in its pending intent, and
        // it must open the main activity.
        assertEquals(WinGymFullMainActivity.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // With a single routine on one weekday, the rescheduled alarm falls on that same weekday
        // again.
        assertEquals(tomorrow, DifferentTools.DayOfWeekToRussianStyle(NextAlarm(settings).get(Calendar.DAY_OF_WEEK)));

        // A second click turns reminders off, which must cancel the alarm and store the off state.
        settings.findViewById(R.id.alarm_checkbox).performClick();
        assertNull(NextAlarm(settings));
        assertFalse(DifferentTools.LoadTurnOnAlarms(settings));
    }

    @Test
    public void StatisticsAreDeletedAfterAskingAndAdsStayWhileBillingIsUnpaid() {
        // CreateStatForSet gives the set a statistics row even though it has no attempts, as the
        // check before confirming shows.
        Routine routine = NewRoutine("Stats", 1);
        Set set = NewSet(routine, 1);
        ExecutionStat.CreateStatForSet(set);
        SettingsActivity settings = OpenSettings();

        // The button only asks; the statistics stay until the dialog's positive button is pressed
        // and the looper has run.
        Click(Root(settings), settings.getString(R.string.DeleteStatistics));
        assertTrue(ExecutionStat.DoesSetHaveStat(set));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();
        assertFalse(ExecutionStat.DoesSetHaveStat(set));
        Click(Root(mMain), "Statistics");
        // The routine spinner keeps a single entry, the prompt that StatisticsTest shows at its
        // first position, so no routine with statistics is left.
        assertEquals(1, ((android.widget.Spinner) Follow(mMain, StatisticActivity.class).findViewById(R.id.stat_routine)).getAdapter().getCount());

        // Billing answers unpaid in tests, so turning ads off stores nothing and the button stays
        // shown.
        Click(Root(settings), settings.getString(R.string.TurnOffAds));
        assertFalse(DifferentTools.LoadNoAdData(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.turn_off_ads_button).getVisibility());
    }

    @Test
    public void TheShopListsRoutinesAndABoughtRoutineBecomesATemplate() {
        SettingsActivity settings = OpenSettings();
        Click(Root(settings), settings.getString(R.string.Shop));
        RoutineShopActivity shop = Follow(settings, RoutineShopActivity.class);
        ListView items = (ListView) shop.findViewById(R.id.shop_list);
        // The shop lists three items; getView with no row to reuse builds the third one, the
        // bundle, so its fields can be read.
        assertEquals(3, items.getAdapter().getCount());
        View bundle = items.getAdapter().getView(2, null, items);
        assertEquals(shop.getString(R.string.ShopRoutinesBundle), Text(bundle, R.id.shop_item_name));
        assertEquals(shop.getString(R.string.ShopRoutinesBundleDescr), Text(bundle, R.id.shop_item_description));
        // The image is compared by the resource id its drawable was created from.
        assertEquals(R.drawable.shoproutinesbundleimage, shadowOf(((ImageView) bundle.findViewById(R.id.shop_item_image)).getDrawable()).getCreatedFromResId());
        assertEquals(shop.getString(R.string.Unavailable), Text(bundle, R.id.buy_item_button));

        // Billing answers unpaid here, so a buy changes nothing.
        items.getChildAt(0).findViewById(R.id.buy_item_button).performClick();
        assertFalse(ShopGoodsInfo.getItemByINAPPID("routine_strength").IsBought());

        // onProductPurchased is called directly with no details, as billing's success callback
        // would be; after the looper runs, the first row shows Bought and is disabled, and the
        // bundle still does not count as bought.
        shop.onProductPurchased("routine_strength", null);
        Idle();
        Button bought = (Button) items.getChildAt(0).findViewById(R.id.buy_item_button);
        assertEquals(shop.getString(R.string.Bought), bought.getText().toString());
        assertFalse(bought.isEnabled());
        assertFalse(ShopGoodsInfo.getItemByINAPPID("routines_bundle").IsBought());

        Click(Root(mMain), "Routines");
        RoutineListActivity list = Follow(mMain, RoutineListActivity.class);
        shadowOf(list).clickMenuItem(R.id.new_routine);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.routine_name)).setText("Strong");
        android.widget.Spinner templates = (android.widget.Spinner) dialog.findViewById(R.id.routine_template);
        // The new-routine dialog offers two entries, the first one and, at position 1, the bought
        // strength routine; the unbought bundle adds none.
        assertEquals(2, templates.getAdapter().getCount());
        assertEquals(shop.getString(R.string.ShopRoutineStrength), templates.getAdapter().getItem(1));
        templates.setSelection(1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();

        // A routine made from the template takes its time between sets, 120, its two sets and
        // their attempts from the template rather than from the defaults.
        Routine routine = Routine.GetAll().get(0);
        assertEquals("Strong", routine.fName);
        assertEquals(Integer.valueOf(120), routine.fTimeBetween);
        List<Set> sets = Set.GetSetsForRoutine(routine.getId());
        assertEquals(2, sets.size());
        assertEquals(Long.valueOf(14), sets.get(1).fExerciseId);
        List<Attempt> attempts = Attempt.GetAttemptsForSet(sets.get(0));
        assertEquals(2, attempts.size());
        assertEquals(50F, attempts.get(1).fWeight, 0);
        assertEquals(1, ((ListView) list.findViewById(R.id.routines_list)).getAdapter().getCount());
    }
}
