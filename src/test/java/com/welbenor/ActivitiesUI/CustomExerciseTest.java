/*
 * Robolectric tests drive the custom-exercise screens, going from a muscle group's exercise list
 * through the editor and the details screen and back, then check what reached the database.
 * OpenGroup, Save, IconOf, ChooseCamera and TakePhoto are small steps the tests chain together.
 * ChooseCamera registers MediaScanner under the media authority before it clicks. TakePhoto builds
 * on ChooseCamera: it fills the file named in the capture request, then hands the result back to
 * the editor. Each test relies on the order of its clicks and saves, because every step reads what
 * the previous one stored or showed.
 */
package com.welbenor.ActivitiesUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welbenor.AppTestBase;
import com.welbenor.DataBase.CustomExStep;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesListItem;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;
import com.welbenor.wingym.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomExerciseTest extends AppTestBase {

    /**
     * Walks from the main screen to the exercise list of the named muscle group; the name must
     * match one of the buttons gathered from FrontManFragment, as Legs does.
     */
    ExerciseListActivity OpenGroup(String group) {
        Click(Root(mMain), "Exercises");
        MuscleGroupsActivity groups = Follow(mMain, MuscleGroupsActivity.class);
        Click(CatalogueTest.MuscleButtons(groups, FrontManFragment.class), group);
        return Follow(groups, ExerciseListActivity.class);
    }

    /**
     * Presses the save label and compares the newest toast with the expected message, so each call
     * proves which check the editor stopped at or which confirmation it showed.
     */
    static void Save(CustomExerciseEditor editor, int toast_id) {
        Click(Root(editor), editor.getString(R.string.SaveData));
        assertEquals(editor.getString(toast_id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads back the drawable resource id the image was created from, so icons are compared by
     * resource id rather than by pixels.
     */
    static int IconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The device's media provider, which scans the file a camera intent names before it leaves.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Ignores the method name and extras and returns the path argument as a file Uri under
         * EXTRA_STREAM; this is the only non-empty answer the provider gives, since the other
         * operations return null, 0 or true.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Chooses the camera for the step's photo and gives the request it sends.
     */
    static Intent ChooseCamera(CustomExerciseEditor editor) {
        // Registered before the click so that any call made to the media authority while the
        // camera request is prepared lands on MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        editor.findViewById(R.id.choose_step_image).performClick();
        // The source picker is the newest platform alert dialog; the camera option is checked on
        // the RadioGroup found as the parent of the gallery button, then the positive button
        // confirms it.
        android.app.AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) source.findViewById(R.id.choose_from_gallery).getParent()).check(R.id.choose_from_camera);
        source.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run, so the capture intent is already queued
        // when the started activities are read.
        Idle();
        Intent capture = shadowOf(editor).getNextStartedActivity();
        // Fails unless the editor asked for image capture; the returned intent still carries
        // EXTRA_OUTPUT, which TakePhoto needs.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        return capture;
    }

    /**
     * Answers the camera's request with a photo written to the file it asked for.
     */
    static void TakePhoto(CustomExerciseEditor editor) throws Exception {
        Intent capture = ChooseCamera(editor);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo bytes come from a bundled drawable and go to the exact path in EXTRA_OUTPUT,
        // so the file exists before the editor learns the result.
        try (InputStream photo = editor.getResources().openRawResource(R.drawable.photo1_1);
             FileOutputStream file = new FileOutputStream(new File(output.getPath()))) {
            file.write(photo.readAllBytes());
        }
        // The result carries no data intent, so the editor can only reach the photo through the
        // output Uri of its own request.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void ANewExerciseIsCheckedSavedListedAndSwipedAway() throws Exception {
        ExerciseListActivity list = OpenGroup("Legs");
        Click(Root(list), list.getString(R.string.NewExercise));
        // Legs is made of several muscles, so the main one is chosen first.
        android.support.v7.app.AlertDialog sub_groups = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        sub_groups.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();
        Intent start = shadowOf(list).peekNextStartedActivity();
        // The editor receives the chosen muscle as a string extra; any of the three accepted
        // values passes, and the value is kept to check the saved exercise.
        String main_group = start.getStringExtra("main_m_grp");
        assertTrue(Arrays.asList("10", "15", "16").contains(main_group));
        CustomExerciseEditor editor = Follow(list, CustomExerciseEditor.class);

        // Three saves in a row show the editor's checks in order: an empty name, then a name
        // already used by a built-in exercise, then a valid name with no step data.
        Save(editor, R.string.NewExerciseNameEmpty);
        ((EditText) editor.findViewById(R.id.custom_ex_name)).setText("Barbell squat");
        Save(editor, R.string.ExistingExerciseName);
        ((EditText) editor.findViewById(R.id.custom_ex_name)).setText("Box jump");
        Save(editor, R.string.StepDataEmpty);

        // Each click on the difficulty button moves the icon one step. Four clicks go medium,
        // heavy, light, medium, so the save below stores the medium level, which reads back as
        // difficulty 2.
        ImageView icon = (ImageView) editor.findViewById(R.id.difficulty_icon);
        int[] cycle = {R.drawable.weight_medium, R.drawable.weight_heavy, R.drawable.weight_light, R.drawable.weight_medium};
        for (int expected : cycle) {
            editor.findViewById(R.id.easy).performClick();
            assertEquals(expected, IconOf(icon));
        }

        EditText description = (EditText) editor.findViewById(R.id.custom_step_description);
        description.setText("Jump onto the box");
        // Adding a step after the first description moves the editor to Step 2; IdleFor gives the
        // step change time to finish before its number is read.
        Click(Root(editor), editor.getString(R.string.NewStep));
        IdleFor(1000);
        assertEquals("Step 2", ((TextView) editor.findViewById(R.id.step_number)).getText().toString());
        description.setText("Step down");
        // The second step gets a camera photo, so its image is no longer the default drawable and
        // its saved Uri starts with file:.
        TakePhoto(editor);
        assertNotEquals(R.drawable.default_image, IconOf((ImageView) editor.findViewById(R.id.choose_step_image)));
        Click(Root(editor), editor.getString(R.string.NewStep));
        IdleFor(1000);
        // With a third, empty step open, the new step button is disabled; deleting that step
        // brings back step 2 with its text intact.
        assertFalse(editor.findViewById(R.id.new_step_btn).isEnabled());
        Click(Root(editor), editor.getString(R.string.DeleteStep));
        assertEquals("Step 2", ((TextView) editor.findViewById(R.id.step_number)).getText().toString());
        assertEquals("Step down", description.getText().toString());

        // A valid save finishes the editor and opens the details screen for the new exercise.
        Click(Root(editor), editor.getString(R.string.SaveData));
        assertTrue(editor.isFinishing());
        ExerciseActivity details = Follow(editor, ExerciseActivity.class);
        assertEquals("Box jump", details.getSupportActionBar().getTitle().toString());
        // The first custom exercise takes the start id from WingymConsts, so it can be loaded
        // without searching by name.
        CustomExercise saved = CustomExercise.LoadByCustomIdField(WingymConsts.DataRestrictions.StartCustomExsIdFrom);
        assertEquals(main_group, saved.fMuscleGroupId);
        assertEquals(Integer.valueOf(2), saved.fDifficulty);
        List<CustomExStep> steps = CustomExStep.GetStepsForExercise(saved);
        assertEquals(2, steps.size());
        assertEquals("Jump onto the box", steps.get(0).fDescription);
        // Step 1 had no photo, so its Uri stays null, while step 2 holds the camera file.
        assertNull(steps.get(0).fUri);
        assertTrue(steps.get(1).fUri.startsWith("file:"));
        assertEquals(Integer.valueOf(2), steps.get(1).fStepNumber);

        // Edited, it keeps its own name; back with an unsaved change asks first.
        shadowOf(details).clickMenuItem(R.id.edit_custom_exercise);
        CustomExerciseEditor edit = Follow(details, CustomExerciseEditor.class);
        assertEquals("Box jump", ((EditText) edit.findViewById(R.id.custom_ex_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.custom_step_description)).setText("Jump high onto the box");
        // Back with an edited description does not leave at once; the DataToSave dialog's positive
        // button saves and then finishes the editor, as the step read from the database shows.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.DataToSave), shadowOf(ask).getTitle().toString());
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();
        assertTrue(edit.isFinishing());
        assertEquals("Jump high onto the box", CustomExStep.GetStepsForExercise(saved).get(0).fDescription);

        // It opens with its own difficulty, and a changed difficulty alone asks too.
        shadowOf(details).clickMenuItem(R.id.edit_custom_exercise);
        edit = Follow(details, CustomExerciseEditor.class);
        // The medium icon proves the editor loads the stored difficulty 2; one more click moves it
        // to heavy, which is stored as 3.
        assertEquals(R.drawable.weight_medium, IconOf((ImageView) edit.findViewById(R.id.difficulty_icon)));
        edit.findViewById(R.id.easy).performClick();
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Idle();
        assertEquals(Integer.valueOf(3), CustomExercise.LoadByCustomIdField(saved.fExerciseId).fDifficulty);

        // The list is opened anew so that it shows the new row; the row is found by name because
        // custom rows sit among the built-in ones.
        ExerciseListActivity legs = OpenGroup("Legs");
        ListView exercises = (ListView) legs.findViewById(R.id.exercises_list);
        int position = 0;
        while (!"Box jump".equals(((StaticExercisesListItem) exercises.getAdapter().getItem(position)).mName))
            position++;
        // The count is taken before the swipe so that the drop by one can be checked.
        int count = exercises.getAdapter().getCount();
        ((com.nhaarman.listviewanimations.itemmanipulation.DynamicListView) exercises).dismiss(position);
        // The idle time lets the dismissal run to its end before the database is read.
        IdleFor(5000);
        assertNull(CustomExercise.LoadByCustomIdField(saved.fExerciseId));
        assertEquals(count - 1, exercises.getAdapter().getCount());
        // The last row still opens its own details.
        String last = ((StaticExercisesListItem) exercises.getAdapter().getItem(count - 2)).mName;
        // After the removal the last position is count - 2; for example, 12 rows before the swipe
        // become 11, with the last at index 10. Clicking it must open that row's own exercise, so
        // positions stay in step with the adapter.
        shadowOf(exercises).performItemClick(count - 2);
        assertEquals(last, Follow(legs, ExerciseActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void ACustomExerciseShowsByItsNameInASetListAndInStatistics() {
        // Built directly with a fresh custom id from GetIdForNewExercise and saved, bypassing the
        // editor.
        CustomExercise mine = new CustomExercise(CustomExercise.GetIdForNewExercise(), "Sled push", 3, "16");
        mine.save();
        Routine routine = NewRoutine("Legs", 1);
        Set set = NewSet(routine, mine.fExerciseId);
        // Creating a statistics record for the set gives the statistics screen something to list
        // for it.
        ExecutionStat.CreateStatForSet(set);

        SetListActivity sets = OpenFirstRoutine();
        // The set list row shows the custom exercise's own name.
        View row = ((ListView) sets.findViewById(R.id.sets_list)).getChildAt(0);
        assertEquals("Sled push", ((TextView) row.findViewById(R.id.set_name)).getText().toString());

        Click(Root(mMain), "Statistics");
        StatisticActivity statistics = Follow(mMain, StatisticActivity.class);
        // Once the routine is chosen, the set spinner lists exactly one entry, named after the
        // custom exercise.
        StatisticsTest.Choose((Spinner) statistics.findViewById(R.id.stat_routine), 1);
        assertEquals(Arrays.asList("Sled push"), StatisticsTest.Items((Spinner) statistics.findViewById(R.id.stat_set)));
    }

    @Test
    public void PhotosThatAreGoneShowTheDefaultImage() throws Exception {
        // The step's gallery photo was deleted after it was chosen.
        NewSledPush(null, "content://media/external/images/media/7");
        ExerciseListActivity legs = OpenGroup("Legs");
        ListView exercises = (ListView) legs.findViewById(R.id.exercises_list);
        int position = 0;
        while (!"Sled push".equals(((StaticExercisesListItem) exercises.getAdapter().getItem(position)).mName))
            position++;
        // The stored content Uri leads to no image, so the details screen shows the default
        // drawable.
        shadowOf(exercises).performItemClick(position);
        ExerciseActivity details = Follow(legs, ExerciseActivity.class);
        assertEquals(R.drawable.default_image, IconOf((ImageView) details.findViewById(R.id.exercise_step_image)));

        // A photo that comes back to an editor made anew meanwhile has no file to show.
        shadowOf(details).clickMenuItem(R.id.edit_custom_exercise);
        CustomExerciseEditor editor = Follow(details, CustomExerciseEditor.class);
        // The camera is requested from the first editor, then a second editor is built from the
        // same intent and receives the result. The answer thus reaches an editor that never sent
        // the request, and no photo file was written.
        Intent capture = ChooseCamera(editor);
        editor = Robolectric.buildActivity(CustomExerciseEditor.class, editor.getIntent()).setup().get();
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(R.drawable.default_image, IconOf((ImageView) editor.findViewById(R.id.choose_step_image)));
    }
}
