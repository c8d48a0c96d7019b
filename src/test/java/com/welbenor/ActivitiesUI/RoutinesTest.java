/*
 * Robolectric tests cover routines and their sets: creating routines through the routine list's
 * dialog, editing attempts inline in the set list, reordering and swiping sets away, editing the
 * routine, and refusing to run a routine that has no sets or no attempts. NewRoutine fills and
 * confirms the creation dialog, RoutineWithSets builds fixtures directly in the database, and Row
 * reads the visible rows of the set list. Type imitates typing with a focus change, and Touch
 * feeds raw motion events for the drag. Each test checks screen text and toasts, then reads
 * Routine, Set and Attempt records to prove what was stored.
 */
package com.welbenor.ActivitiesUI;

import android.app.AlertDialog;
import android.text.style.ForegroundColorSpan;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welbenor.AppTestBase;
import com.welbenor.DataBase.Attempt;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.wingym.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoutinesTest extends AppTestBase {

    /**
     * Opens the creation dialog from the menu, fills in the name and the day position and
     * confirms; after a rejected entry, callers dismiss the dialog themselves.
     */
    static void NewRoutine(RoutineListActivity list, String name, int day_position) {
        shadowOf(list).clickMenuItem(R.id.new_routine);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.routine_name)).setText(name);
        ((Spinner) dialog.findViewById(R.id.routine_week_days)).setSelection(day_position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle();
    }

    @Test
    public void RoutinesAreCreatedListedAndOpened() {
        Click(Root(mMain), "Routines");
        RoutineListActivity list = Follow(mMain, RoutineListActivity.class);

        // A name made only of spaces is rejected with the RoutineNameEdit toast.
        NewRoutine(list, "  ", 0);
        assertEquals(list.getString(R.string.RoutineNameEdit), ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestDialog().dismiss();

        NewRoutine(list, "Push", 2);
        NewRoutine(list, "Pull", 4);
        // A second Push is refused even on another day, and the typed name is coloured red over
        // all four of its characters.
        NewRoutine(list, "Push", 0);
        assertEquals(list.getString(R.string.RoutineNameDifferent), ShadowToast.getTextOfLatestToast());
        EditText name = (EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.routine_name);
        assertEquals(Color.RED, name.getText().getSpans(0, 4, ForegroundColorSpan.class)[0].getForegroundColor());
        ShadowAlertDialog.getLatestDialog().dismiss();

        ListView routines = (ListView) list.findViewById(R.id.routines_list);
        ListAdapter adapter = routines.getAdapter();
        // Only the two accepted routines are listed; row 1 is Pull, whose day position 4 shows as
        // Fri.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, routines);
        assertEquals("Pull", ((TextView) row.findViewById(R.id.routine_name)).getText().toString());
        assertEquals("Fri", ((TextView) row.findViewById(R.id.routine_day)).getText().toString());
        // A routine made through the dialog stores a time between of 120.
        assertEquals(Integer.valueOf(120), Routine.GetAll().get(0).fTimeBetween);

        shadowOf(routines).performItemClick(1);
        SetListActivity sets = Follow(list, SetListActivity.class);
        assertEquals("Pull", sets.getSupportActionBar().getTitle().toString());
    }

    /**
     * Builds the routine and its sets directly in the database and adds no attempts itself.
     */
    static Routine RoutineWithSets(String name, int week_day, long... exercise_ids) {
        Routine routine = NewRoutine(name, week_day);
        for (long exercise_id : exercise_ids)
            NewSet(routine, exercise_id);
        return routine;
    }

    static View Row(SetListActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.sets_list)).getChildAt(position);
    }

    /**
     * Focus is taken and then dropped around the text change, so any handler tied to losing focus
     * runs as it would after real typing.
     */
    static void Type(EditText edit, String text) {
        edit.requestFocus();
        edit.setText(text);
        edit.clearFocus();
    }

    @Test
    public void AttemptsAreAddedEditedAndDeleted() {
        RoutineWithSets("Legs", 1, 14, 8);
        SetListActivity sets = OpenFirstRoutine();
        assertEquals("Barbell squat", ((TextView) Row(sets, 0).findViewById(R.id.set_name)).getText().toString());

        // Tapping the set name expands its attempts container; IdleFor lets the expansion finish
        // before the row is read again.
        Row(sets, 0).findViewById(R.id.set_name).performClick();
        IdleFor(1000);
        assertEquals(View.VISIBLE, Row(sets, 0).findViewById(R.id.set_attempts_container).getVisibility());
        Row(sets, 0).findViewById(R.id.new_attempt_btn).performClick();
        Idle();
        Row(sets, 0).findViewById(R.id.new_attempt_btn).performClick();
        Idle();

        View container = Row(sets, 0).findViewById(R.id.set_attempts_container);
        // There are four children after two additions; child 0 is not an attempt, so child k holds
        // attempt k, and child 2 is the second attempt.
        assertEquals(4, ((android.view.ViewGroup) container).getChildCount());
        View second = ((android.view.ViewGroup) container).getChildAt(2);
        Type((EditText) second.findViewById(R.id.attempt_repeat), "12");
        Type((EditText) second.findViewById(R.id.attempt_weight), "47.5");
        // The rest time field belongs to the set rather than to an attempt, so it is looked up on
        // the container.
        Type((EditText) container.findViewById(R.id.attempt_rest_time), "75");
        assertEquals("times", ((TextView) second.findViewById(R.id.attempt_repeat_label)).getText().toString());

        // Opening the set list anew proves that the typed values were stored and not only shown.
        sets = OpenFirstRoutine();
        Row(sets, 0).findViewById(R.id.set_name).performClick();
        IdleFor(1000);
        container = Row(sets, 0).findViewById(R.id.set_attempts_container);
        second = ((android.view.ViewGroup) container).getChildAt(2);
        assertEquals("12", ((EditText) second.findViewById(R.id.attempt_repeat)).getText().toString());
        assertEquals("47.5", ((EditText) second.findViewById(R.id.attempt_weight)).getText().toString());
        assertEquals("75", ((EditText) container.findViewById(R.id.attempt_rest_time)).getText().toString());
        // A field left empty shows 0 and keeps it.
        Type((EditText) container.findViewById(R.id.attempt_rest_time), "");

        ((android.view.ViewGroup) container).getChildAt(1).findViewById(R.id.delete_attempt_btn).performClick();
        Idle();
        container = Row(sets, 0).findViewById(R.id.set_attempts_container);
        assertEquals(3, ((android.view.ViewGroup) container).getChildCount());
        // Deleting attempt 1 renumbers the rest: the former second attempt, with its 12 repeats,
        // becomes Attempt 1 with order number 1.
        View first = ((android.view.ViewGroup) container).getChildAt(1);
        assertEquals("Attempt 1", ((TextView) first.findViewById(R.id.attempt_name)).getText().toString());
        assertEquals("12", ((EditText) first.findViewById(R.id.attempt_repeat)).getText().toString());
        Set set = Set.GetSetsForRoutine(Routine.GetAll().get(0).getId()).get(0);
        assertEquals(Integer.valueOf(1), Attempt.GetAttemptsForSet(set).get(0).fOrderNumber);
        // The emptied rest time was stored as 0.
        assertEquals(Integer.valueOf(0), set.fRestTime);
    }

    /**
     * Down time and event time both take the current uptime; the event is recycled after dispatch
     * because obtain takes it from a shared pool.
     */
    static void Touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void SetsAreReorderedSwipedAwayAndTheRoutineEdited() {
        Routine routine = RoutineWithSets("Back", DifferentTools.getCurrentDayOfWeek() % 7 + 1, 9, 5, 1);
        SetListActivity sets = OpenFirstRoutine();
        ListView list = (ListView) sets.findViewById(R.id.sets_list);
        // A rest time typed before the drag stays after it.
        Row(sets, 0).findViewById(R.id.set_name).performClick();
        IdleFor(1000);
        Type((EditText) Row(sets, 0).findViewById(R.id.attempt_rest_time), "75");
        // A second tap collapses the set again before the drag.
        Row(sets, 0).findViewById(R.id.set_name).performClick();
        IdleFor(1000);

        // Drag the first set's name below the second set.
        View first_row = Row(sets, 0);
        // The touch point is the centre of the set name, measured from the row's top within the
        // list.
        float x = first_row.findViewById(R.id.set_name).getWidth() / 2f;
        float y = first_row.getTop() + first_row.getHeight() / 2f;
        Touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 0.15 row height each travel 1.5 rows in small steps, with idling between
        // them; the release lands 1.5 rows below the start, inside the second row.
        for (int step = 1; step <= 10; step++) {
            Touch(list, MotionEvent.ACTION_MOVE, x, y + step * first_row.getHeight() * 0.15f);
            Idle();
        }
        Touch(list, MotionEvent.ACTION_UP, x, y + first_row.getHeight() * 1.5f);
        IdleFor(1000);
        // Exercise 5 now comes first and exercise 9 second, still with its rest time of 75.
        java.util.List<Set> ordered = Set.GetSetsForRoutine(routine.getId());
        assertEquals(Long.valueOf(5), ordered.get(0).fExerciseId);
        assertEquals(Long.valueOf(9), ordered.get(1).fExerciseId);
        assertEquals(Integer.valueOf(75), ordered.get(1).fRestTime);

        ((com.nhaarman.listviewanimations.itemmanipulation.DynamicListView) list).dismiss(2);
        // Once the dismissal has run, the swipe has removed the third set from both the database
        // and the adapter.
        IdleFor(5000);
        assertEquals(2, Set.GetSetsForRoutine(routine.getId()).size());
        assertEquals(2, list.getAdapter().getCount());

        // Running is refused because the sets were made without attempts.
        shadowOf(sets).clickMenuItem(R.id.execute_routine);
        assertEquals(sets.getString(R.string.SetNoAttemps), ShadowToast.getTextOfLatestToast());

        shadowOf(sets).clickMenuItem(R.id.edit_routine);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.routine_name)).setText("Back day");
        ((Spinner) dialog.findViewById(R.id.routine_week_days)).setSelection(5);
        // Confirming closes the dialog and retitles the screen; day position 5 is stored as week
        // day 6.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Back day", sets.getSupportActionBar().getTitle().toString());
        Routine edited = Routine.load(Routine.class, routine.getId());
        assertEquals("Back day", edited.fName);
        assertEquals(Integer.valueOf(6), edited.fWeekDay);
    }

    @Test
    public void ARoutineWithoutSetsIsNotRunAndASwipedRoutineTakesItsSets() {
        // Full has two sets and Empty has none; Empty is the routine clicked at position 1.
        Routine routine = RoutineWithSets("Full", 1, 2, 3);
        RoutineWithSets("Empty", 2);
        Click(Root(mMain), "Routines");
        RoutineListActivity list = Follow(mMain, RoutineListActivity.class);
        ListView routines = (ListView) list.findViewById(R.id.routines_list);

        shadowOf(routines).performItemClick(1);
        SetListActivity empty = Follow(list, SetListActivity.class);
        // An empty routine shows the extra info text and refuses to run with the RoutineNoSets
        // toast.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.addition_info_textview).getVisibility());
        shadowOf(empty).clickMenuItem(R.id.execute_routine);
        assertEquals(empty.getString(R.string.RoutineNoSets), ShadowToast.getTextOfLatestToast());

        ((com.nhaarman.listviewanimations.itemmanipulation.DynamicListView) routines).dismiss(0);
        // Swiping row 0 away leaves one routine, and the sets of Full are deleted along with it.
        IdleFor(5000);
        assertEquals(1, Routine.GetAll().size());
        assertTrue(Set.GetSetsForRoutine(routine.getId()).isEmpty());
    }
}
