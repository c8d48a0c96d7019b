/*
 * Robolectric tests that walk the exercise catalogue from the main screen. They cover muscle group
 * tabs and buttons, exercise lists with sub-muscle headers, exercise details with swipeable steps
 * and a looping animation, and search by name. They also cover adding exercises to a routine from
 * a list row and from the details. Helpers from AppTestBase drive the screens; as used here,
 * Follow yields the activity that the previous step started. Three tests begin with OpenGroups,
 * and the last one reaches the muscle groups from a routine's set list.
 */
package com.welbenor.ActivitiesUI;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbenor.AppTestBase;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesListItem;
import com.welbenor.wingym.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogueTest extends AppTestBase {

    /**
     * Taps the Exercises entry on the main screen and returns the muscle group screen it opens.
     */
    MuscleGroupsActivity OpenGroups() {
        Click(Root(mMain), "Exercises");
        return Follow(mMain, MuscleGroupsActivity.class);
    }

    /**
     * ViewPager keeps neighbouring pages, so both side fragments exist while either side tab is
     * shown.
     */
    static ViewGroup MuscleButtons(MuscleGroupsActivity groups, Class<? extends Fragment> side) {
        for (Fragment fragment : groups.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == side)
                return (ViewGroup) fragment.getView().findViewById(R.id.muscle_buttons);
        // Fails the test instead of returning null when no fragment of that class is attached.
        throw new AssertionError("no " + side.getSimpleName());
    }

    /**
     * Counts the rows flagged mIsSuper, the sub-muscle headers of an exercise list.
     */
    static int Headers(ListView list) {
        int headers = 0;
        for (int position = 0; position < list.getAdapter().getCount(); position++)
            if (((StaticExercisesListItem) list.getAdapter().getItem(position)).mIsSuper)
                headers++;
        return headers;
    }

    @Test
    public void EveryGroupButtonOpensItsList() {
        MuscleGroupsActivity groups = OpenGroups();
        assertEquals(3, groups.getSupportActionBar().getTabCount());
        // Selecting tab 1 must move the pager to page 1 through onTabSelected.
        groups.getSupportActionBar().getTabAt(1).select();
        Idle();
        assertEquals(1, ((ViewPager) groups.findViewById(R.id.muscle_groups_pager)).getCurrentItem());

        int lists = 0;
        for (Class<? extends Fragment> side : new Class[]{FrontManFragment.class, BackManFragment.class}) {
            ViewGroup buttons = MuscleButtons(groups, side);
            for (int index = 0; index < buttons.getChildCount(); index++) {
                View button = buttons.getChildAt(index);
                button.performClick();
                ExerciseListActivity list = Follow(groups, ExerciseListActivity.class);
                ListView exercises = (ListView) list.findViewById(R.id.exercises_list);
                // Only groups tagged 2 and 9 are expected to show three headers each, and every
                // list must still hold exercise rows beyond its headers.
                boolean has_sub_muscles = button.getTag().equals("2") || button.getTag().equals("9");
                assertEquals(has_sub_muscles ? 3 : 0, Headers(exercises));
                assertTrue(exercises.getAdapter().getCount() > Headers(exercises));
                // Opened without a routine, the list offers a custom exercise button; from a
                // routine it is gone, as the last test checks.
                assertEquals(View.VISIBLE, list.findViewById(R.id.new_exercise_btn).getVisibility());
                lists++;
            }
        }
        // The two sides together must show eleven group buttons.
        assertEquals(11, lists);
    }

    /**
     * Sends a horizontal drag of dx pixels from (400, 300): one down, five evenly spaced moves 10
     * ms apart, then an up at 60 ms.
     */
    static void Swipe(android.app.Activity target, float dx) {
        long start = SystemClock.uptimeMillis();
        float x = 400, y = 300;
        target.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++)
            target.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 5, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void DetailsShowTheExerciseAndItsStepsAndTheLoopRunsItsFrames() {
        MuscleGroupsActivity groups = OpenGroups();
        // The first chest exercise is the bench press, whose exercise id 2 the last test checks.
        Click(MuscleButtons(groups, FrontManFragment.class), "Chest");
        ExerciseListActivity list = Follow(groups, ExerciseListActivity.class);
        shadowOf((ListView) list.findViewById(R.id.exercises_list)).performItemClick(0);
        ExerciseActivity details = Follow(list, ExerciseActivity.class);

        assertEquals("Bench press", details.getSupportActionBar().getTitle().toString());
        TextView muscles = (TextView) details.findViewById(R.id.muscle_group_text);
        // The muscle text starts with a space, and only the primary muscle, chest, is bold italic.
        assertEquals(" chest, triceps, front deltoids", muscles.getText().toString());
        StyleSpan bold = ((Spanned) muscles.getText()).getSpans(0, muscles.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD_ITALIC, bold.getStyle());
        assertEquals("chest", muscles.getText().subSequence(((Spanned) muscles.getText()).getSpanStart(bold), ((Spanned) muscles.getText()).getSpanEnd(bold)).toString());
        assertEquals(R.drawable.weight_medium, shadowOf(((ImageView) details.findViewById(R.id.difficulty_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(details.getString(R.string.comment2), ((TextView) details.findViewById(R.id.comment)).getText().toString());
        TextView step = (TextView) details.findViewById(R.id.step_number);
        TextView description = (TextView) details.findViewById(R.id.step_description);
        // The steps come from one string separated by "; " and are shown one at a time under "Step
        // N".
        String[] steps = details.getString(R.string.description2).split("; ");
        assertEquals("Step 1", step.getText().toString());
        assertEquals(steps[0], description.getText().toString());

        // A 300 px left swipe moves to the next step; with two steps, the next swipe wraps back to
        // step 1.
        Swipe(details, -300);
        IdleFor(1000);
        assertEquals("Step 2", step.getText().toString());
        assertEquals(steps[1], description.getText().toString());
        Swipe(details, -300);
        IdleFor(1000);
        assertEquals("Step 1", step.getText().toString());
        // A swipe while the step still changes is ignored.
        Swipe(details, -300);
        Swipe(details, -300);
        // Only the first of the two quick swipes counts, so the step moves once, from 1 to 2.
        IdleFor(1000);
        assertEquals("Step 2", step.getText().toString());

        shadowOf(details).clickMenuItem(R.id.show_execution_settings);
        ExerciseLoopingActivity looping = Follow(details, ExerciseLoopingActivity.class);
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) looping.findViewById(R.id.animationImage)).getDrawable();
        // The looping view animates the exercise's two photos and must already be running when it
        // opens.
        assertEquals(2, animation.getNumberOfFrames());
        assertTrue(animation.isRunning());
        assertEquals(R.drawable.photo2_2, shadowOf(animation.getFrame(1)).getCreatedFromResId());
    }

    @Test
    public void SearchFiltersByPartOfTheName() throws InterruptedException {
        MuscleGroupsActivity groups = OpenGroups();
        shadowOf(groups).clickMenuItem(R.id.search_exercise);
        ExerciseListActivity search = Follow(groups, ExerciseListActivity.class);
        ListView exercises = (ListView) search.findViewById(R.id.exercises_list);
        // An empty search lists all fifteen exercises.
        assertEquals(15, exercises.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.search_text)).setText("CURL");
        // The filtered result arrives later, so the test polls up to 200 times, 10 ms apart, for
        // the two matches.
        for (int wait = 0; wait < 200 && exercises.getAdapter().getCount() != 2; wait++) {
            Thread.sleep(10);
            Idle();
        }
        // Matching ignores case: "CURL" finds both curls, in list order.
        assertEquals(2, exercises.getAdapter().getCount());
        assertEquals("Dumbbell curl", ((StaticExercisesListItem) exercises.getAdapter().getItem(0)).mName);
        assertEquals("Wrist curl", ((StaticExercisesListItem) exercises.getAdapter().getItem(1)).mName);
    }

    @Test
    public void ExercisesAreAddedToARoutineFromAListRowAndFromTheirDetails() {
        Routine routine = NewRoutine("Arms", 3);
        // More sets than the screen shows, so the set added last lies below them.
        for (long exercise_id = 4; exercise_id <= 15; exercise_id++)
            NewSet(routine, exercise_id);
        SetListActivity sets = OpenFirstRoutine();

        shadowOf(sets).clickMenuItem(R.id.add_exercise);
        MuscleGroupsActivity groups = Follow(sets, MuscleGroupsActivity.class);
        Click(MuscleButtons(groups, FrontManFragment.class), "Biceps");
        ExerciseListActivity list = Follow(groups, ExerciseListActivity.class);
        // Inside a routine the new-exercise button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.new_exercise_btn).getVisibility());
        ListView exercises = (ListView) list.findViewById(R.id.exercises_list);
        View add = exercises.getChildAt(0).findViewById(R.id.add_to_routine_from_list);
        assertTrue(add.isShown());
        add.performClick();
        Idle();
        // After its click, the row's add button is disabled.
        assertFalse(exercises.getChildAt(0).findViewById(R.id.add_to_routine_from_list).isEnabled());
        List<Set> added = Set.GetSetsForRoutine(routine.getId());
        // Twelve seeded sets plus the new one, exercise 3, appended last.
        assertEquals(13, added.size());
        assertEquals(Long.valueOf(3), added.get(12).fExerciseId);

        Click(MuscleButtons(groups, FrontManFragment.class), "Chest");
        list = Follow(groups, ExerciseListActivity.class);
        shadowOf((ListView) list.findViewById(R.id.exercises_list)).performItemClick(0);
        ExerciseActivity details = Follow(list, ExerciseActivity.class);
        // Adding from the details returns straight to the set list, with exercise 2 appended as
        // set 14.
        Click(Root(details), details.getString(R.string.AddToRoutine));
        sets = Follow(details, SetListActivity.class);
        added = Set.GetSetsForRoutine(routine.getId());
        assertEquals(14, added.size());
        assertEquals(Long.valueOf(2), added.get(13).fExerciseId);
        // The window gains focus once the set list shows, which opens the new set, and again
        // whenever it comes back, which leaves it open.
        for (int focus = 0; focus < 2; focus++) {
            sets.onWindowFocusChanged(true);
            IdleFor(1000);
        }
        ListView set_list = (ListView) sets.findViewById(R.id.sets_list);
        // The last visible row is expected to be the new bench press set, scrolled into view with
        // its attempts shown.
        View last = set_list.getChildAt(set_list.getChildCount() - 1);
        assertEquals("Bench press", ((TextView) last.findViewById(R.id.set_name)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.set_attempts_container).getVisibility());
    }
}
