/*
 * Shows one exercise as a series of steps, one step at a time, each with a number label, an image
 * and a description. onCreate fills two parallel arrays of step descriptions and image names.
 * Built-in exercises (ids below StartCustomExsIdFrom) take these from string and drawable
 * resources, and custom exercises take them from stored CustomExStep rows. UpdateStep then draws
 * the step held in the 1-based mCurrentStep. A fast horizontal swipe, read in onTouchEvent, moves
 * mCurrentStep with wrap-around and animates the three views, while mIgnoreTouch holds off further
 * swipes. When opened with a routine id, a button adds the exercise to that routine as a new set.
 */
package com.welbenor.ActivitiesUI;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbenor.DataBase.CustomExStep;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesList;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesListItem;
import com.welbenor.jeuler.wingymandroidnative.StepChangeAnimation;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;
import com.welbenor.wingym.R;

import java.util.ArrayList;

public class ExerciseActivity extends AppCompatActivity
{
    /**
     * Ids below StartCustomExsIdFrom are built-in exercises and ids at or above it are custom
     * ones. This split picks the source of title, steps and images, and whether the edit menu item
     * shows.
     */
    Long mExerciseId;
    /**
     * Parallel arrays with one entry per step, both indexed by mCurrentStep - 1; their shared
     * length is the step count used for wrap-around.
     */
    String[] mExerciseStepsDescr;
    String[] mExerciseStepsImage;
    TextView mStepDescriptionView;
    ImageView mStepImageView;
    TextView mStepView;
    TextView mCommentTextView;
    Button mAddToRoutineButton;

    private int mDifficulty;
    private ImageView mDifficultyIcon;
    /**
     * Any value above 0 shows the add-to-routine button and is used by AddToRoutine to load the
     * target Routine.
     */
    long mSetRoutineId;

    /**
     * 1-based step number, from 1 up to the step count.
     */
    Integer mCurrentStep;

    /**
     * Touch-down position; only the Y value is compared on release, to reject gestures that drift
     * too far vertically.
     */
    float mX_down;
    float mY_down;
    /**
     * Vertical travel in pixels between down and up beyond which a gesture is not treated as a
     * swipe.
     */
    final int SWIPE_MAX_OFF_PATH = 250;

    /**
     * Obtained in onCreate and recycled in onDestroy; collects the moves of a gesture to get its
     * horizontal speed.
     */
    VelocityTracker mVelocityTracker;
    /**
     * Screen width in pixels; a fifth of it, in pixels per second, is the speed a swipe must beat.
     */
    int mDisplayWidthPixels;

    /**
     * Set when a swipe starts a step change and cleared when the step label's animation ends;
     * while set, dispatchTouchEvent skips swipe handling.
     */
    Boolean mIgnoreTouch = false;

    /**
     * Redraws the label, image and description for mCurrentStep, finding each view on first use.
     * The image comes from a drawable resource looked up by name for built-in exercises, or from a
     * stored URI for custom ones. Portrait images get a max height by screen band: a
     * 1280-pixel-high screen falls in the middle band and caps the image at 600 pixels. Landscape
     * and square images keep whatever limit was set before.
     */
    private void UpdateStep(){

        if(mStepView == null)
            mStepView = (TextView) findViewById(R.id.step_number);
        String step_view_txt = getString(R.string.ExDetailStep);
        step_view_txt+=" "+mCurrentStep.toString();
        mStepView.setText(step_view_txt);

        if(mStepImageView == null)
            mStepImageView = (ImageView)findViewById(R.id.exercise_step_image);

        if(mExerciseId < WingymConsts.DataRestrictions.StartCustomExsIdFrom) {
            int new_step_img = DifferentTools.getDrawableResIdByName(this, mExerciseStepsImage[mCurrentStep - 1]);
            mStepImageView.setImageDrawable(ContextCompat.getDrawable(this, new_step_img));
        }
        else{
            mStepImageView.setImageDrawable(DifferentTools.getDrawableFromUri(this, mExerciseStepsImage[mCurrentStep - 1]));
        }

        if(mStepDescriptionView == null)
            mStepDescriptionView = (TextView)findViewById(R.id.step_description);
        mStepDescriptionView.setText(mExerciseStepsDescr[mCurrentStep-1]);

        // Reads the drawable that was just set above, so this check must come after the image
        // update.
        if(mStepImageView.getDrawable().getIntrinsicHeight() > mStepImageView.getDrawable().getIntrinsicWidth())
        {
            // portrait image: limit its height by the screen size
            int screenHeight = this.getResources().getDisplayMetrics().heightPixels;

            if(screenHeight<= 800)
                mStepImageView.setMaxHeight(380);
            else if(screenHeight<= 1300)
                mStepImageView.setMaxHeight(600);
            else
                mStepImageView.setMaxHeight(1200);
        }
    }

    /**
     * Each item opens its screen with the exercise id under "ex_id" as a primitive long; the
     * return value still comes from the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.show_execution_settings) {
            Intent intent = new Intent(ExerciseActivity.this, ExerciseLoopingActivity.class);
            intent.putExtra("ex_id", mExerciseId.longValue());
            startActivity(intent);
        }
        else if(id == R.id.edit_custom_exercise) {
            Intent intent = new Intent(ExerciseActivity.this, CustomExerciseEditor.class);
            intent.putExtra("ex_id", mExerciseId.longValue());
            startActivity(intent);
        }
        else if (R.id.go_to_main == id) {
            Intent intent = new Intent(ExerciseActivity.this, WinGymFullMainActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exercise_menu, menu);
        // Only custom exercise ids make the edit item visible here.
        if(WingymConsts.DataRestrictions.StartCustomExsIdFrom<=mExerciseId)
            menu.findItem(R.id.edit_custom_exercise).setVisible(true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        Bundle bundle = getIntent().getExtras();
        mStepImageView = (ImageView)findViewById(R.id.exercise_step_image);
        mExerciseId = bundle.getLong("ex_id");
        mCommentTextView = (TextView)findViewById(R.id.comment);
        mDifficultyIcon = (ImageView)findViewById(R.id.difficulty_icon);

        mSetRoutineId = bundle.getLong("set_routine_id", 0); //0 - it means that we start to this exercise not to choose the exercise from routine, but
                                                            // just because we want to see the information of the exercise
        if(mSetRoutineId>0)
            findViewById(R.id.add_to_routine_from_ex).setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.exercises_toolbar);
        TextView muscle_grps_txt = (TextView) findViewById(R.id.muscle_group_text);

        // For a built-in exercise, title, comment and step descriptions are string resources named
        // by appending the id; for example, id 12 reads name12, comment12 and description12.
        if(mExerciseId<WingymConsts.DataRestrictions.StartCustomExsIdFrom){
            String str_id = "name"+mExerciseId;
            toolbar.setTitle(DifferentTools.getStringResIdByName(this, str_id));

            String com_id = "comment"+mExerciseId;
            mCommentTextView.setText(DifferentTools.getStringResByName(this, com_id));

            // The static list is indexed from 0, so id 12 reads element 11.
            StaticExercisesListItem exercise = StaticExercisesList.getInstance().mExercisesList.get(mExerciseId.intValue()-1);

            // Only set for built-in exercises; a custom exercise keeps the field's default of 0
            // when SetDifficultyImage runs.
            mDifficulty = exercise.mDifficulty;

            String main_m_grp = exercise.mMainMuscleGroup;
            String[] other_m_grps_ids = exercise.mOtherMuscleGroups;
            Integer m_string_id = DifferentTools.MusclesInfo.get(main_m_grp).StringId;

            String to_muscle_grps_txt = " "+this.getString(m_string_id);

            // The bold span runs from index 1 to the end of the main group's name, skipping the
            // leading space; " Chest" gives a span of 1 to 6, and the other groups appended after
            // it stay regular.
            int start_bold = 1;
            int end_bold = to_muscle_grps_txt.length();
            for(String omgi : other_m_grps_ids){
                if(omgi.equals("0")) // possible end of array
                    break;

                String tmp = getString(DifferentTools.MusclesInfo.get(omgi).StringId);

                to_muscle_grps_txt+=", "+tmp;
            }

            // Lowercasing happens after end_bold is measured, so the span lines up only while
            // lowercasing keeps the length.
            to_muscle_grps_txt = to_muscle_grps_txt.toLowerCase();

            SpannableStringBuilder to_set = new SpannableStringBuilder(to_muscle_grps_txt);
            to_set.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start_bold,end_bold,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            muscle_grps_txt.setText(to_set);

            // Steps are joined by "; " in one string, so the number of parts is the step count.
            // Image names follow as photo<id>_<n> with n counted from 1, so three parts for id 12
            // give photo12_1 to photo12_3.
            mExerciseStepsDescr = DifferentTools.getStringResByName(this, "description" + mExerciseId).split("; ");

            mExerciseStepsImage = new String[mExerciseStepsDescr.length];
            for(int step_index = 0; step_index< mExerciseStepsImage.length; step_index++)
                mExerciseStepsImage[step_index] = "photo"+mExerciseId.toString()+"_"+(step_index+1);
        }
        else{

            // For a custom exercise, name, comment and main muscle group come from the stored
            // CustomExercise, and no other muscle groups are listed.
            CustomExercise exercise = CustomExercise.LoadByCustomIdField(mExerciseId);
            toolbar.setTitle(exercise.fName);

            if(exercise.fComment!=null)
                mCommentTextView.setText(exercise.fComment);

            String main_m_grp = exercise.fMuscleGroupId;
            Integer m_string_id = DifferentTools.MusclesInfo.get(main_m_grp).StringId;
            String to_muscle_grps_txt = " "+this.getString(m_string_id);

            int start_bold = 1;
            int end_bold = to_muscle_grps_txt.length();

            to_muscle_grps_txt = to_muscle_grps_txt.toLowerCase();

            SpannableStringBuilder to_set = new SpannableStringBuilder(to_muscle_grps_txt);
            to_set.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start_bold,end_bold,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            muscle_grps_txt.setText(to_set);

            // Each stored step supplies both its description and its image URI, kept at the same
            // index in the two arrays.
            ArrayList<CustomExStep>steps_from_base = (ArrayList<CustomExStep>)CustomExStep.GetStepsForExercise(exercise);
            mExerciseStepsDescr = new String[steps_from_base.size()];
            mExerciseStepsImage = new String[steps_from_base.size()];

            for(int step_index=0; step_index<steps_from_base.size(); step_index++){
                mExerciseStepsDescr[step_index] = steps_from_base.get(step_index).fDescription;
                mExerciseStepsImage[step_index] = steps_from_base.get(step_index).fUri;
            }
        }

        setSupportActionBar(toolbar);

        DifferentTools.SetDifficultyImage(mDifficulty, mDifficultyIcon);

        // Must be set before UpdateStep, which indexes the arrays with mCurrentStep - 1.
        mCurrentStep =1;

        UpdateStep();

        mVelocityTracker = VelocityTracker.obtain();

        //for step label easing:
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDisplayWidthPixels = metrics.widthPixels;
    }

    @Override
    protected void onDestroy(){
        // Releases the tracker obtained in onCreate; it must not be used after this.
        mVelocityTracker.recycle();
        super.onDestroy();
    }

    @Override
    protected void onResume(){

        super.onResume();

        // Re-checked on every resume, so after a set for this exercise has been added to the
        // routine and the user comes back, the button is disabled.
        if(mSetRoutineId > 0){
            mAddToRoutineButton = (Button) findViewById(R.id.add_to_routine_from_ex);
            mAddToRoutineButton.setVisibility(View.VISIBLE);
            mAddToRoutineButton.setEnabled(!Set.IsRoutineHasSetForExercise(mSetRoutineId, mExerciseId));
        }
    }

    /**
     * The window always dispatches, so child views still get events. Only the activity's swipe
     * handling is skipped while mIgnoreTouch is set; the base dispatch is not used, since it runs
     * onTouchEvent itself for an event that no child takes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // to do not make a reaction on another io to next step when an animation is in progress

        getWindow().superDispatchTouchEvent(ev);

        return mIgnoreTouch ? true : onTouchEvent(ev);
    }

    /**
     * Reads each gesture from down to up. Down resets the tracker, moves feed it and compute the
     * velocity, and up decides whether the gesture was a swipe. It returns true except when the
     * release is too far off the horizontal path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //swipe detection (changes with damping) of the step:
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mX_down = event.getX();
                mY_down = event.getY();
                // A gesture that ended off the swipe path leaves its velocity behind.
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                // Units of 1000 give the velocity in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                break;

            case MotionEvent.ACTION_UP:

                float deltaY = event.getY() - mY_down;

                if (Math.abs(deltaY) > SWIPE_MAX_OFF_PATH) // finger moves in a direction too different from horizontal (circle of radius SWIPE_MAX_OFF_PATH around the point of pressing)
                    return false; // didn't consume the horizontal swipe, let something else do so

                // A swipe counts only when horizontal speed beats a fifth of the screen width per
                // second, which is 216 pixels per second on a 1080-pixel-wide screen.
                if (Math.abs(mVelocityTracker.getXVelocity()) > mDisplayWidthPixels/5) {

                    final float dir = mVelocityTracker.getXVelocity();

                    if(dir<0){//pull the finger to left, photos are flying from right

                        // Stepping wraps around: with 4 steps, a left swipe from step 4 goes to 1
                        // and a right swipe from step 1 goes to 4.
                        if(mCurrentStep==mExerciseStepsDescr.length)
                            mCurrentStep=1;
                        else
                            mCurrentStep = mCurrentStep+1;
                    }
                    else{//to right

                        if(mCurrentStep==1)
                            mCurrentStep=mExerciseStepsDescr.length;
                        else
                            mCurrentStep = mCurrentStep-1;
                    }

                    // Cleared so that the speed of this swipe is not read by the next release.
                    mVelocityTracker.clear();

                    mIgnoreTouch = true;

                    // With a single step there is nothing to animate, and mCurrentStep wraps back
                    // to 1 in both directions.
                    if(mExerciseStepsDescr.length!=1){ //only for more than one step

                        StepChangeAnimation step_text_anim = new StepChangeAnimation(mStepView, dir);
                        step_text_anim.setDuration(500);//0.5 second
                        // The new step's content is drawn from this callback, when
                        // StepChangeAnimation calls it, not right away, so the old step stays on
                        // screen until then.
                        step_text_anim.setOnAppearCallback(new StepChangeAnimation.OnAppearCallback() {
                            @Override
                            public void start() {
                                UpdateStep();
                            }
                        });

                        // Only the label animation's end clears mIgnoreTouch; the image and
                        // description animations start at the same moment with the same 500 ms
                        // duration.
                        step_text_anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mIgnoreTouch = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });


                        StepChangeAnimation step_img_anim = new StepChangeAnimation(mStepImageView, dir);
                        step_img_anim.setDuration(500);

                        StepChangeAnimation step_descr_anim = new StepChangeAnimation(mStepDescriptionView, dir);
                        step_descr_anim.setDuration(500);

                        mStepView.startAnimation(step_text_anim);
                        mStepImageView.startAnimation(step_img_anim);
                        mStepDescriptionView.startAnimation(step_descr_anim);
                    }
                }

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adds this exercise to the routine in mSetRoutineId as a new set with the saved rest time.
     * CalculateOrder runs before save so the set is stored with its order. It then opens the
     * routine's set list and asks it to select the last set.
     */
    public void AddToRoutine(View view){

        Set new_set = new Set();
        new_set.fExerciseId = mExerciseId;
        new_set.fRestTime = DifferentTools.loadSetRestTime(this);
        new_set.fRoutine = Routine.load(Routine.class, mSetRoutineId);
        new_set.CalculateOrder();

        new_set.save();

        Intent intent = new Intent(this, SetListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("set_routine_id", mSetRoutineId);
        bundle.putBoolean("select_last_set", true); //select last added set
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
