/*
 * Tests the model classes on their own, without activities: each test opens the database for its
 * own application and builds rows with the AppTestBase factories. They cover saving and reloading
 * with references, deletion that removes dependent rows, order numbers and custom exercise ids.
 * They also cover the single statistics row per set and day, date range queries, flushes and the
 * next alarm day.
 */
package com.welbenor.DataBase;

import com.activeandroid.ActiveAndroid;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.welbenor.AppTestBase.NewAttempt;
import static com.welbenor.AppTestBase.NewRoutine;
import static com.welbenor.AppTestBase.NewSet;
import static com.welbenor.AppTestBase.NewStat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The model classes over the ActiveAndroid replacement, on data they create.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Before
    public void OpenDatabase() {
        // Runs before each test because each test gets an application of its own.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void RowsAreSavedAndReadBackWithTheirReferences() {
        Routine routine = NewRoutine("Monday", 1);
        assertNotNull(routine.getId());
        Set set = NewSet(routine, 3);
        Attempt attempt = NewAttempt(set, 42.5F, true);

        // Loading by id brings back the set and, through it, the routine, so references are
        // followed after a fresh load.
        Attempt loaded = Attempt.load(Attempt.class, attempt.getId());
        assertEquals(42.5F, loaded.fWeight, 0);
        assertEquals(Integer.valueOf(10), loaded.fRepeatCount);
        assertTrue(loaded.fExecutionFailed);
        assertEquals(set.getId(), loaded.fSet.getId());
        assertEquals(Long.valueOf(3), loaded.fSet.fExerciseId);
        assertEquals("Monday", loaded.fSet.fRoutine.fName);

        routine.fName = "Tuesday";
        routine.fLastExecutionDate = new Date(123456789L);
        // Saving an already saved routine updates its row, as the routine count staying 1 shows.
        // The duration, never set, reads back as null, and an id with no row loads as null.
        routine.save();
        Routine reloaded = Routine.load(Routine.class, routine.getId());
        assertEquals("Tuesday", reloaded.fName);
        assertEquals(123456789L, reloaded.fLastExecutionDate.getTime());
        assertNull(reloaded.fLastExecutionDuration);
        assertEquals(1, Routine.GetAll().size());
        assertNull(Routine.load(Routine.class, 999));
    }

    @Test
    public void DeletingARoutineDeletesItsSetsAttemptsAndStatistics() {
        // A second routine with its own set and attempt shows that deletion reaches only the
        // deleted routine's rows.
        Routine kept = NewRoutine("Kept", 2);
        Set kept_set = NewSet(kept, 1);
        NewAttempt(kept_set, 10F, null);
        Routine routine = NewRoutine("Gone", 3);
        Set set = NewSet(routine, 2);
        Attempt attempt = NewAttempt(set, 20F, null);
        ExecutionStat stat = ExecutionStat.CreateStatForSet(set);

        routine.delete();

        assertNull(Set.load(Set.class, set.getId()));
        assertNull(Attempt.load(Attempt.class, attempt.getId()));
        assertNull(ExecutionStat.load(ExecutionStat.class, stat.getId()));
        assertEquals(1, Set.GetSetsForRoutine(kept.getId()).size());
        assertTrue(Attempt.SetHasAttempts(kept_set.getId()));
    }

    @Test
    public void OrdersNumberFromOneAndDeleteAndReorderLeavesThemGapless() {
        Routine routine = NewRoutine("Legs", 4);
        // Sets are numbered per routine from 1, in save order.
        Set first = NewSet(routine, 14);
        Set second = NewSet(routine, 8);
        assertEquals(Integer.valueOf(1), first.fOrder);
        assertEquals(Integer.valueOf(2), second.fOrder);

        ArrayList<Attempt> attempts = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            attempts.add(NewAttempt(first, i, null));
        NewAttempt(second, 5F, null);

        // The attempt is loaded afresh before deletion instead of reusing the saved object.
        Attempt.DeleteAndReorder(Attempt.load(Attempt.class, attempts.get(1).getId()));

        List<Attempt> left = Attempt.GetAttemptsForSet(first);
        assertEquals(3, left.size());
        for (int i = 0; i < 3; i++)
            assertEquals(Integer.valueOf(i + 1), left.get(i).fOrderNumber);
        assertEquals(0F, left.get(0).fWeight, 0);
        assertEquals(2F, left.get(1).fWeight, 0);
        // The other set's attempt keeps number 1, so renumbering is per set.
        assertEquals(Integer.valueOf(1), Attempt.GetAttemptsForSet(second).get(0).fOrderNumber);
    }

    @Test
    public void CustomExerciseIdsStartAboveTheBuiltInOnesAndCountOn() {
        // With no custom exercises the first id is StartCustomExsIdFrom, and each saved one raises
        // the next id by 1.
        assertEquals(Long.valueOf(WingymConsts.DataRestrictions.StartCustomExsIdFrom), CustomExercise.GetIdForNewExercise());
        CustomExercise first = new CustomExercise(CustomExercise.GetIdForNewExercise(), "Mine", 2, "3");
        first.save();
        assertEquals(Long.valueOf(WingymConsts.DataRestrictions.StartCustomExsIdFrom + 1), CustomExercise.GetIdForNewExercise());

        assertEquals("Mine", CustomExercise.LoadByCustomIdField(first.fExerciseId).fName);
        // With InvalidRecordId any exercise with the name counts; with the exercise's own id it is
        // left out, so its own name is not a clash. An id with no custom exercise loads as null.
        assertTrue(CustomExercise.HasName("Mine", WingymConsts.DataRestrictions.InvalidRecordId));
        assertFalse(CustomExercise.HasName("Mine", first.fExerciseId));
        assertNull(CustomExercise.LoadByCustomIdField(1));
    }

    @Test
    public void StatisticsOfADayKeepOneRowWithSumAndMaxOfAttemptsNotFailed() {
        Set set = NewSet(NewRoutine("Chest", 5), 2);
        // Weights 40 (failure null), 50 (false) and 60 (failed); the first stat counts only 40 and
        // 50, then the attempt is unmarked and the stat recreated on the same day.
        NewAttempt(set, 40F, null);
        NewAttempt(set, 50F, false);
        Attempt failed = NewAttempt(set, 60F, true);

        ExecutionStat.CreateStatForSet(set);
        failed.fExecutionFailed = false;
        failed.save();
        ExecutionStat stat = ExecutionStat.CreateStatForSet(set);

        // The second call reuses the day's row: one row, with the id the second call returned, sum
        // 40 + 50 + 60 = 150 and maximum 60.
        List<ExecutionStat> stats = ExecutionStat.GetStatForSet(set);
        assertEquals(1, stats.size());
        assertEquals(stat.getId(), stats.get(0).getId());
        assertEquals(150F, stats.get(0).fSumWeight, 0);
        assertEquals(60F, stats.get(0).fMaxWeight, 0);
        assertTrue(ExecutionStat.DoesRoutineHaveStat(set.fRoutine));
    }

    @Test
    public void StatisticsBetweenDatesTakeTheirBoundsInEitherOrder() {
        Set set = NewSet(NewRoutine("Back", 6), 9);
        // Rows on days 1, 5 and 9; asking from day 5 to day 9 includes both bounds and skips day
        // 1, in date order whichever bound comes first.
        NewStat(set, 1, 1, 1);
        ExecutionStat middle = NewStat(set, 5, 1, 1);
        ExecutionStat last = NewStat(set, 9, 1, 1);

        long from = middle.fDate.getTime();
        long to = last.fDate.getTime();
        for (List<ExecutionStat> found : new List[]{
                ExecutionStat.GetStatForSetBetweenDates(set, from, to),
                ExecutionStat.GetStatForSetBetweenDates(set, to, from)}) {
            assertEquals(2, found.size());
            assertEquals(middle.getId(), found.get(0).getId());
            assertEquals(last.getId(), found.get(1).getId());
        }
    }

    @Test
    public void FlushesClearFailureMarksOfOneRoutineAndAllStatistics() {
        Set set = NewSet(NewRoutine("One", 1), 1);
        Attempt failed = NewAttempt(set, 10F, true);
        Set other_set = NewSet(NewRoutine("Other", 2), 1);
        Attempt other_failed = NewAttempt(other_set, 10F, true);
        ExecutionStat.CreateStatForSet(set);
        ExecutionStat.CreateStatForSet(other_set);

        // Only the given routine's failure marks are cleared, while FlushStatistics then removes
        // the statistics of every set.
        Attempt.FlushExecutionFailedForRoutineId(set.fRoutine.getId());
        assertFalse(Attempt.load(Attempt.class, failed.getId()).fExecutionFailed);
        assertTrue(Attempt.load(Attempt.class, other_failed.getId()).fExecutionFailed);

        ExecutionStat.FlushStatistics();
        assertFalse(ExecutionStat.DoesSetHaveStat(set));
        assertFalse(ExecutionStat.DoesSetHaveStat(other_set));
    }

    @Test
    public void NextAlarmDayIsTheNextRoutineDayAndWrapsToTheWeeksFirst() {
        // With no routines the result is 0. With routines on days 2 and 5 it is the first routine
        // day strictly after the given day, wrapping round: 2 gives 5, 5 gives 2 and 7 gives 2.
        assertEquals(0, Routine.GetNextAlarmDayOfWeek(3));
        NewRoutine("Tuesday", 2);
        NewRoutine("Friday", 5);
        assertEquals(5, Routine.GetNextAlarmDayOfWeek(2));
        assertEquals(2, Routine.GetNextAlarmDayOfWeek(5));
        assertEquals(2, Routine.GetNextAlarmDayOfWeek(7));
    }
}
