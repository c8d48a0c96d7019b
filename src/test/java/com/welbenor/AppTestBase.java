/*
 * Shared base for the app's Robolectric tests. Before each test it resets the shop singleton and
 * builds the main activity. It offers factories that save model rows with fixed defaults, and
 * navigation helpers that find a shown view by its text, click it, run the main looper and build
 * the activity a click started. Tests chain Root, Click and Follow from mMain, so each step acts
 * on the screen the previous one opened.
 */
package com.welbenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.ListView;

import com.welbenor.ActivitiesUI.RoutineListActivity;
import com.welbenor.ActivitiesUI.SetListActivity;
import com.welbenor.ActivitiesUI.WinGymFullMainActivity;
import com.welbenor.DataBase.Attempt;
import com.welbenor.DataBase.CustomExStep;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.ShopGoodsInfo;
import com.welbenor.wingym.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test from the main screen, as the app starts, and follows the intents it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Built anew by StartMain before each test; every navigation in the tests starts here.
     */
    protected WinGymFullMainActivity mMain;

    @Before
    public void StartMain() throws Exception {
        // The shop catalogue is a singleton bound to the first application it is given, and each
        // test has an application of its own.
        Field instance = ShopGoodsInfo.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        Constructor<ShopGoodsInfo> constructor = ShopGoodsInfo.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The fresh instance is set before the main activity is built below, so that activity and
        // every later screen use it.
        instance.set(null, constructor.newInstance());

        // setup() takes the activity through creation to a resumed, visible state.
        mMain = Robolectric.buildActivity(WinGymFullMainActivity.class).setup().get();
    }

    public static Routine NewRoutine(String name, int week_day) {
        // The week day is passed as given, with a fixed third argument of 90.
        Routine routine = new Routine(name, week_day, 90);
        routine.save();
        return routine;
    }

    public static Set NewSet(Routine routine, long exercise_id) {
        Set set = new Set();
        set.fRoutine = routine;
        set.fExerciseId = exercise_id;
        set.fRestTime = 60;
        // CalculateOrder runs before save so the new set is numbered after the routine's saved
        // sets; DataBaseTest shows the first two get 1 and 2.
        set.CalculateOrder();
        set.save();
        return set;
    }

    public static Attempt NewAttempt(Set set, float weight, Boolean failed) {
        Attempt attempt = new Attempt();
        attempt.fSet = set;
        // Every attempt has ten repeats; failed may be null, which DataBaseTest passes for
        // attempts it does not mark.
        attempt.fRepeatCount = 10;
        attempt.fWeight = weight;
        attempt.fExecutionFailed = failed;
        attempt.CalculateOrder();
        attempt.save();
        return attempt;
    }

    /**
     * A custom exercise for the quads with one step.
     */
    public static CustomExercise NewSledPush(String step_description, String step_uri) {
        // The id comes from GetIdForNewExercise; the exercise is saved first and the step is then
        // saved with a reference to it.
        CustomExercise mine = new CustomExercise(CustomExercise.GetIdForNewExercise(), "Sled push", 3, "16");
        mine.save();
        CustomExStep step = new CustomExStep();
        step.fCustomExercise = mine;
        step.fStepNumber = 1;
        step.fDescription = step_description;
        step.fUri = step_uri;
        step.save();
        return mine;
    }

    public static ExecutionStat NewStat(Set set, int day, float sum, float max) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the date is midnight of the day in the default time zone;
        // the calendar is lenient, so a day past the end of March rolls over, 33 becoming the 2nd
        // of April.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day);
        ExecutionStat stat = new ExecutionStat();
        stat.fSet = set;
        stat.fDate = calendar.getTime();
        stat.fSumWeight = sum;
        stat.fMaxWeight = max;
        stat.save();
        return stat;
    }

    /**
     * Opens the first routine of the routine list from the main screen.
     */
    protected SetListActivity OpenFirstRoutine() {
        Click(Root(mMain), "Routines");
        RoutineListActivity list = Follow(mMain, RoutineListActivity.class);
        // Opens the routine at position 0 of the list.
        shadowOf((ListView) list.findViewById(R.id.routines_list)).performItemClick(0);
        return Follow(list, SetListActivity.class);
    }

    /**
     * Starts the activity that the given one started last, checking its class.
     */
    protected static <T extends Activity> T Follow(Activity from, Class<T> type) {
        // Fails with a message when nothing was started or another class was, then builds the
        // activity with that intent so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks the shown view whose text is the given string.
     */
    protected static void Click(View root, String text) {
        View view = Find(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        // Idles after the click so handlers it posted have run before the caller asserts.
        Idle();
    }

    protected static View Find(View root, String text) {
        // A view matches only if it is a TextView whose text equals the string exactly and which,
        // with its ancestors, is shown; the search goes depth first in child order and returns the
        // first match, or null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown())
            return root;
        if (root instanceof ViewGroup)
            for (int index = 0; index < ((ViewGroup) root).getChildCount(); index++) {
                View found = Find(((ViewGroup) root).getChildAt(index), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static View Root(Activity activity) {
        // The decor view covers the whole window, including any action bar, so Find sees every
        // shown view.
        return activity.getWindow().getDecorView();
    }

    protected static void Idle() {
        // Runs the main-looper tasks due now without moving the clock; IdleFor moves the clock
        // forward by the given time and runs what becomes due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void IdleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
