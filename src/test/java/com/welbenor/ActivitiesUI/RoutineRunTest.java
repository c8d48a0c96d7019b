/*
 * Robolectric tests run a routine through RoutineExecution, starting each attempt, marking it a
 * success or a failure and resting after it, then read the run's statistics and last-run data from
 * the database. TwoByTwo builds the shared fixture. RunUntil steps the main looper one task at a
 * time so that a rest can be watched mid-count. StartRun and TimerAfter drive a run through its
 * ActivityController, so the screen can be paused, stopped and destroyed on demand. The order of
 * presses in each test matters, because each press moves the run to its next attempt or set.
 */
package com.welbenor.ActivitiesUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbenor.AppTestBase;
import com.welbenor.DataBase.Attempt;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.wingym.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoutineRunTest extends AppTestBase {

    /**
     * A routine of two sets of two attempts each, 5 s of rest after each attempt.
     */
    static Routine TwoByTwo(String name, int week_day) {
        Routine routine = NewRoutine(name, week_day);
        // Exercise 2 shows as Bench press and 14 as Barbell squat in the run below; each set gets
        // attempts of 40 and 50, so two successes give a weight sum of 90 and a maximum of 50.
        for (long exercise_id : new long[]{2, 14}) {
            Set set = NewSet(routine, exercise_id);
            // Five seconds of rest is short enough for RunUntil to see the count reach 00:03.
            set.fRestTime = 5;
            set.save();
            NewAttempt(set, 40, null);
            NewAttempt(set, 50, null);
        }
        return routine;
    }

    static String Text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void Press(RoutineExecution run, String text) {
        Click(Root(run), text);
    }

    /**
     * Runs the screen's tasks one by one, so that a running rest can be seen.
     */
    static void RunUntil(BooleanSupplier done) {
        // At most 100000 tasks are run; if the condition never holds, the assert after the loop
        // fails the test instead of letting it loop forever.
        for (int task = 0; task < 100000 && !done.getAsBoolean(); task++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void ARoutineRunsAttemptByAttemptWithRestsAndSavesItsStatistics() {
        // The device's player knows the alarm tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.welbenor.wingym/" + R.raw.alarmclock), new ShadowMediaPlayer.MediaInfo(600, 0));
        // The routine is scheduled for today, so no wrong-day warning interrupts the start.
        Routine routine = TwoByTwo("Push", DifferentTools.getCurrentDayOfWeek());
        SetListActivity sets = OpenFirstRoutine();
        shadowOf(sets).clickMenuItem(R.id.execute_routine);
        RoutineExecution run = Follow(sets, RoutineExecution.class);

        assertEquals("Bench press", Text(Root(run), R.id.current_ex_name));
        assertEquals("Attempt 1", Text(Root(run), R.id.attempt_name));
        assertEquals("40.0", Text(Root(run), R.id.attempt_weight));
        Press(run, run.getString(R.string.StartAttempt));
        assertEquals(View.VISIBLE, run.findViewById(R.id.execution_timer).getVisibility());
        // Success starts the 5 s rest; RunUntil stops as soon as the display reads 00:03, while
        // the attempt shown is still Attempt 1.
        Find(Root(run), run.getString(R.string.AttemptSuccess)).performClick();
        RunUntil(() -> "00:03".equals(Text(Root(run), R.id.rest_time_text_view)));
        assertEquals(View.VISIBLE, run.findViewById(R.id.second_move_group).getVisibility());
        assertEquals("Attempt 1", Text(Root(run), R.id.attempt_name));
        // Cancelling the rest releases the alarm player and moves on to attempt 2, which has the
        // 50.0 weight.
        Press(run, run.getString(R.string.CancelRest));
        assertTrue(run.mediaPlayer == null);
        assertEquals("Attempt 2", Text(Root(run), R.id.attempt_name));
        assertEquals("50.0", Text(Root(run), R.id.attempt_weight));

        Press(run, run.getString(R.string.StartAttempt));
        // Failing the last attempt closes the first set. Its statistics count only the successful
        // attempt, so the sum and the maximum are both 40 rather than 90 and 50.
        Press(run, run.getString(R.string.AttemptFailed));
        List<ExecutionStat> stats = ExecutionStat.GetStatForSet(Set.GetSetsForRoutine(routine.getId()).get(0));
        assertEquals(1, stats.size());
        assertEquals(40F, stats.get(0).fSumWeight, 0);
        assertEquals(40F, stats.get(0).fMaxWeight, 0);
        // The rest runs out by itself: the alarm rings and the next set follows.
        assertTrue(run.mediaPlayer.isPlaying());
        assertTrue(run.mediaPlayer.isLooping());
        assertEquals("Barbell squat", Text(Root(run), R.id.current_ex_name));
        assertEquals("Attempt 1", Text(Root(run), R.id.attempt_name));

        // Each start silences the alarm left by the previous rest; two successes finish the second
        // set and with it the routine, which finishes the screen.
        for (int attempt = 0; attempt < 2; attempt++) {
            Press(run, run.getString(R.string.StartAttempt));
            assertFalse(run.mediaPlayer.isPlaying());
            Press(run, run.getString(R.string.AttemptSuccess));
        }
        assertTrue(run.isFinishing());
        // Renamed and moved to another day from the set list that started the run, the routine
        // keeps its last run.
        shadowOf(sets).clickMenuItem(R.id.edit_routine);
        // Spinner positions are one less than the stored day (position 5 is saved as day 6), so
        // position current % 7 stores the day after today, wrapping 7 back to 1.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.routine_name)).setText("Push day");
        ((android.widget.Spinner) edit.findViewById(R.id.routine_week_days)).setSelection(DifferentTools.getCurrentDayOfWeek() % 7);
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Routine finished = Routine.load(Routine.class, routine.getId());
        assertEquals("Push day", finished.fName);
        // The last-run date and duration written at the end of the run survive the rename; the
        // second set's statistics hold 40 + 50 = 90, with a maximum of 50.
        assertNotNull(finished.fLastExecutionDate);
        assertTrue(finished.fLastExecutionDuration >= 0);
        stats = ExecutionStat.GetStatForSet(Set.GetSetsForRoutine(routine.getId()).get(1));
        assertEquals(90F, stats.get(0).fSumWeight, 0);
        assertEquals(50F, stats.get(0).fMaxWeight, 0);

        // The failed attempt shows red in the set list until the list is left.
        sets = OpenFirstRoutine();
        // Row 0 is the first set, whose failed second attempt colours its name red; leaving the
        // list clears the failed flag in the database, as the read of attempt index 1 shows.
        assertEquals(Color.RED, ((TextView) ((ListView) sets.findViewById(R.id.sets_list)).getChildAt(0).findViewById(R.id.set_name)).getCurrentTextColor());
        sets.onBackPressed();
        assertFalse(Attempt.GetAttemptsForSet(Set.GetSetsForRoutine(routine.getId()).get(0)).get(1).fExecutionFailed);
    }

    @Test
    public void ARunOnAnotherDayAsksFirstShowsItsExerciseAndAsksBeforeLeaving() {
        // The custom exercise replaces the first set's exercise, and that set's first attempt is
        // marked failed so the start can be seen clearing the flag.
        CustomExercise mine = NewSledPush("Push the sled across the hall", null);
        // Adding one to today's day number, wrapping at 7, puts the routine on another day, which
        // makes the start ask for confirmation.
        Routine routine = TwoByTwo("Legs", DifferentTools.getCurrentDayOfWeek() % 7 + 1);
        Set set = Set.GetSetsForRoutine(routine.getId()).get(0);
        set.fExerciseId = mine.fExerciseId;
        set.save();
        Attempt failed = Attempt.GetAttemptsForSet(set).get(0);
        failed.fExecutionFailed = true;
        failed.save();

        SetListActivity sets = OpenFirstRoutine();
        shadowOf(sets).clickMenuItem(R.id.execute_routine);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sets.getString(R.string.IncorrectRoutineDayWarn), shadowOf(ask).getTitle().toString());
        // No activity starts until the warning is confirmed.
        assertNull(shadowOf(sets).peekNextStartedActivity());
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();
        RoutineExecution run = Follow(sets, RoutineExecution.class);
        assertFalse(Attempt.GetAttemptsForSet(set).get(0).fExecutionFailed);
        assertEquals("Sled push", Text(Root(run), R.id.current_ex_name));

        // The menu item opens the details of the current set's exercise without ending the run.
        shadowOf(run).clickMenuItem(R.id.show_exercise);
        ExerciseActivity details = Follow(run, ExerciseActivity.class);
        assertEquals("Sled push", details.getSupportActionBar().getTitle().toString());

        // Back during a run only raises the AreYouSure dialog; confirming it finishes the screen.
        run.onBackPressed();
        assertFalse(run.isFinishing());
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(run.getString(R.string.AreYouSure), shadowOf(ask).getTitle().toString());
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();
        assertTrue(run.isFinishing());
    }

    /**
     * Builds the run from the intent the set list started, so the test holds the controller and
     * can drive the lifecycle; the first attempt is started and two seconds pass so that the timer
     * has a value.
     */
    static ActivityController<RoutineExecution> StartRun(SetListActivity sets) {
        shadowOf(sets).clickMenuItem(R.id.execute_routine);
        ActivityController<RoutineExecution> run = Robolectric.buildActivity(RoutineExecution.class, shadowOf(sets).getNextStartedActivity()).setup();
        Press(run.get(), run.get().getString(R.string.StartAttempt));
        IdleFor(2000);
        return run;
    }

    /**
     * Real time passes through Thread.sleep before Idle, so the timer text shows whether the
     * screen's timer still moves.
     */
    static String TimerAfter(RoutineExecution run, long millis) throws InterruptedException {
        Thread.sleep(millis);
        Idle();
        return Text(Root(run), R.id.execution_timer);
    }

    @Test
    public void TheTimerAndTheRestStopWithTheScreen() throws InterruptedException {
        TwoByTwo("Push", DifferentTools.getCurrentDayOfWeek());
        SetListActivity sets = OpenFirstRoutine();
        ActivityController<RoutineExecution> run = StartRun(sets);
        // Two reads taken 100 ms apart must differ while the screen lives, and must match once it
        // is destroyed.
        String timer = TimerAfter(run.get(), 50);
        assertNotEquals(timer, TimerAfter(run.get(), 100));

        run.pause().stop().destroy();
        timer = TimerAfter(run.get(), 50);
        assertEquals(timer, TimerAfter(run.get(), 100));

        // A screen destroyed during a rest rings no alarm later.
        run = StartRun(sets);
        // The activity is held in a local variable so that the lambda, which needs an effectively
        // final value, can read it after run has been reassigned.
        RoutineExecution resting = run.get();
        Find(Root(resting), resting.getString(R.string.AttemptSuccess)).performClick();
        RunUntil(() -> "00:03".equals(Text(Root(resting), R.id.rest_time_text_view)));
        // Destroying the screen mid-rest and idling afterwards must leave mediaPlayer null, so the
        // end of the rest rings nothing.
        run.pause().stop().destroy();
        Idle();
        assertNull(resting.mediaPlayer);
    }
}
