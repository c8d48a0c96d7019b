/*
 * Lets the user create or edit a custom exercise: a name, a comment, a difficulty from 1 to 3, and
 * one to three steps, each with a description and an image from the gallery or the camera. The
 * inner ExerciseData keeps the CustomExercise record and its CustomExStep rows in memory. The
 * activity edits one step at a time through mCurrentStep and copies the description field into
 * ExerciseData before a step change or a save. Horizontal swipes anywhere on the screen are caught
 * in dispatchTouchEvent and move between steps with an animation, and swipe handling pauses while
 * it runs. SaveData checks the input and writes it all, and onBackPressed offers to save when
 * IsDataSavePending finds edits.
 */
package com.welbenor.ActivitiesUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.welbenor.DataBase.CustomExStep;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.StepChangeAnimation;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;
import com.welbenor.wingym.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class CustomExerciseEditor extends AppCompatActivity {
    ImageView mDifficultyIcon;
    EditText mNameText;
    EditText mCommentText;
    ArrayList<View> mStarViews;
    EditText mStepDescription;
    ImageView mStepImage;
    TextView mStepText;
    View mDeleteStepBtn;
    View mNewStepBtn;
    /**
     * Index of the step on screen, 0-based and kept below mExData.getStepsNumber(); the step label
     * shows it plus one.
     */
    int mCurrentStep;
    /**
     * Request codes passed to startActivityForResult, by which onActivityResult tells the sources
     * apart.
     */
    final int mPhotoFromCameraCode = 0;
    final int mPhotoFromGalleryCode = 1;
    /**
     * Bounds on the step count. InvalidateStepData disables the add or delete button when the
     * count reaches one of them, and deleteStep never goes below MIN_STEP_NUMBER.
     */
    final int MAX_STEP_NUMBER = 3;
    final int MIN_STEP_NUMBER = 1;
    /**
     * Output file for the camera. It is set just before the camera starts, and onActivityResult
     * resets it to null whenever a result arrives.
     */
    File mTmpPhotoFile = null;

    float mX_down;
    float mY_down;
    /**
     * Largest vertical drift, in pixels, between finger down and finger up for a gesture that can
     * still count as a horizontal swipe.
     */
    final int SWIPE_MAX_OFF_PATH = 250;
    VelocityTracker mVelocityTracker;
    /**
     * True while a step-change animation runs; dispatchTouchEvent then hands events straight to
     * the views.
     */
    boolean mIgnoreTouch = false;
    /**
     * Screen width in pixels. A fifth of it per second is the slowest horizontal speed that counts
     * as a swipe.
     */
    float mDisplayWidthPixels;
    ExerciseData mExData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_exercise_editor);

        mDifficultyIcon = (ImageView)findViewById(R.id.difficulty_icon);
        mNameText = (EditText) findViewById(R.id.custom_ex_name);

        // Highlights the name in red when another exercise already uses it
        mNameText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // An existing exercise passes its own id, so its unchanged name is not counted as
                // a clash. A new one has no id yet and passes InvalidRecordId instead.
                long ex_id_to_exclude;
                if (mExData.getExerciseId() == null)
                {
                    ex_id_to_exclude = WingymConsts.DataRestrictions.InvalidRecordId;
                }
                else
                {
                    ex_id_to_exclude = mExData.getExerciseId();
                }

                // The name is checked only when the field loses focus, that is once editing is
                // done.
                if (!hasFocus)
                {
                    if (DifferentTools.DoesExNameExists(mNameText.getText().toString().trim(), ex_id_to_exclude))
                    {
                        mNameText.setTextColor(Color.RED);
                    }
                    else
                    {
                        mNameText.setTextColor(Color.WHITE);
                    }
                }
            }
        });
        mCommentText = (EditText) findViewById(R.id.custom_comment);

        // An ex_id extra above 0 opens that stored exercise for editing. A missing extra defaults
        // to 0 and starts a new exercise with difficulty 1 and the muscle group from the
        // main_m_grp extra.
        long exercise_id = getIntent().getLongExtra("ex_id", 0);
        if (exercise_id > 0)
        {
            mExData = new ExerciseData(exercise_id);
            mNameText.setText(mExData.getName());
            mCommentText.setText(mExData.getComment());
            DifferentTools.SetDifficultyImage(mExData.getDifficulty(), mDifficultyIcon);
        }
        else
        {
            mExData = new ExerciseData();
            mExData.setDifficulty(1);
            mExData.setMuscleGroupId(getIntent().getStringExtra("main_m_grp"));
        }

        mStarViews = new ArrayList<>();
        mStarViews.add(findViewById(R.id.easy));
        mStarViews.add(findViewById(R.id.normal));
        mStarViews.add(findViewById(R.id.hard));

        // Start on the first step. InvalidateStepData then fills the step views and sets the add
        // and delete buttons from the step count.
        mCurrentStep = 0;

        mStepImage = (ImageView) findViewById(R.id.choose_step_image);
        mStepDescription = (EditText) findViewById(R.id.custom_step_description);
        mDeleteStepBtn = findViewById(R.id.delete_step_btn);
        mNewStepBtn = findViewById(R.id.new_step_btn);
        mStepText = (TextView)findViewById(R.id.step_number);

        InvalidateStepData();

        // The tracker lives as long as the activity and is recycled in onDestroy.
        mVelocityTracker = VelocityTracker.obtain();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDisplayWidthPixels = metrics.widthPixels;
    }

    @Override
    protected void onDestroy()
    {
        mVelocityTracker.recycle();
        super.onDestroy();
    }

    public void onStarClick(View view)
    {
        // Cycles the difficulty 1, 2, 3 and back to 1: a 3 becomes 4, which wraps to 1. The icon
        // is then redrawn.
        int currentDifficulty = mExData.getDifficulty().intValue();
        ++currentDifficulty;
        if (currentDifficulty > 3)
        {
            currentDifficulty = 1;
        }

        mExData.setDifficulty(currentDifficulty);

        DifferentTools.SetDifficultyImage(currentDifficulty, mDifficultyIcon);
    }

    public void onNewStep(View view)
    {
        // The new step is appended, so the index moves to the last position. The description typed
        // for the current step is stored first, because InvalidateStepData would overwrite the
        // field. The fixed direction -1 animates the change like a leftward swipe.
        mExData.newStep();
        mExData.setStepDescription(mCurrentStep, mStepDescription.getText().toString().trim());

        mCurrentStep = mExData.getStepsNumber() - 1;
        MakeAnimations(-1.0f);
    }

    /**
     * Slides the step label, image and description in direction dir over 500 ms; dir is the sign
     * of a swipe velocity. The views load the new mCurrentStep through the label animation's
     * appear callback, not right away. Touches skip swipe handling from the start until the label
     * animation ends.
     */
    public void MakeAnimations(float dir)
    {
        mIgnoreTouch = true;
        StepChangeAnimation anim_step_text = new StepChangeAnimation(mStepText, dir);
        anim_step_text.setDuration(500);
        anim_step_text.setOnAppearCallback(
            new StepChangeAnimation.OnAppearCallback()
            {
                @Override
                public void start()
                {
                    InvalidateStepData();
                }
            });

        anim_step_text.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mIgnoreTouch = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });


        StepChangeAnimation anim_step_img = new StepChangeAnimation(mStepImage, dir);
        anim_step_img.setDuration(500);

        StepChangeAnimation anim_step_descr = new StepChangeAnimation(mStepDescription, dir);
        anim_step_descr.setDuration(500);

        mStepText.startAnimation(anim_step_text);
        mStepImage.startAnimation(anim_step_img);
        mStepDescription.startAnimation(anim_step_descr);
    }

    /**
     * Removing the last step leaves mCurrentStep equal to the new count, so it moves back one:
     * with 3 steps and index 2, the count drops to 2 and the index to 1. Deleting any other step
     * leaves the index on the step that moves into its place. deleteStep does nothing when only
     * one step is left.
     */
    public void onDeleteStep(View view)
    {
        mExData.deleteStep(mCurrentStep);
        if (mCurrentStep == mExData.getStepsNumber())
        {
            --mCurrentStep;
        }
        InvalidateStepData();
    }

    /**
     * Reloads the image, description and label of mCurrentStep from mExData and replaces any text
     * still in the description field, so a caller that must keep that text copies it first. The
     * label is the ExDetailStep string plus the 1-based number: index 0 shows 1.
     */
    public void InvalidateStepData()
    {
        String image_uri = mExData.getStepImageUriStr(mCurrentStep);
        mStepImage.setImageDrawable(DifferentTools.getDrawableFromUri(this, image_uri));
        mStepDescription.setText(mExData.getStepDescription(mCurrentStep));
        mStepText.setText(DifferentTools.getStringResByName(this, "ExDetailStep") + " " + (mCurrentStep + 1));

        // Exactly three steps disables adding, exactly one disables deleting, and any other count
        // enables both.
        switch (mExData.getStepsNumber())
        {
            case MAX_STEP_NUMBER:
            {
                mDeleteStepBtn.setEnabled(true);
                mNewStepBtn.setEnabled(false);
            }
            break;

            case MIN_STEP_NUMBER:
            {
                mDeleteStepBtn.setEnabled(false);
                mNewStepBtn.setEnabled(true);
            }
            break;

            default:
            {
                mDeleteStepBtn.setEnabled(true);
                mNewStepBtn.setEnabled(true);
            }
        }
    }

    /**
     * Returns true only when the data were written. It checks, in order, that the name is not
     * empty and that no other exercise uses it. Then it copies the field text into the current
     * step and requires every step to have a description or an image; the first step with neither
     * becomes current and is shown. Each failure shows a toast and returns false without writing.
     */
    public boolean SaveData()
    {
        String new_name = mNameText.getText().toString().trim();
        long ex_id_to_exclude;
        if (mExData.getExerciseId() == null)
        {
            ex_id_to_exclude = WingymConsts.DataRestrictions.InvalidRecordId;
        }
        else
        {
            ex_id_to_exclude = mExData.getExerciseId();
        }

        if (new_name.isEmpty())
        {
            Toast.makeText(this, R.string.NewExerciseNameEmpty, Toast.LENGTH_SHORT).show();
        }
        else
        if (DifferentTools.DoesExNameExists(new_name, ex_id_to_exclude))
        {
            Toast.makeText(this, R.string.ExistingExerciseName, Toast.LENGTH_SHORT).show();
        }
        else
        {
            mExData.setStepDescription(mCurrentStep, mStepDescription.getText().toString().trim());

            for (int step_number = 0; step_number < mExData.getStepsNumber(); ++step_number)
            {
                String step_description = mExData.getStepDescription(step_number);
                String step_uri_str = mExData.getStepImageUriStr(step_number);
                if ((step_description == null || step_description.isEmpty()) &&
                    (step_uri_str == null || step_uri_str.isEmpty()))
                {
                    Toast.makeText(this, R.string.StepDataEmpty, Toast.LENGTH_SHORT).show();
                    mCurrentStep = step_number;
                    InvalidateStepData();
                    return false;
                }
            }

            // Name and comment go into the record only once every check has passed.
            mExData.setName(new_name);
            mExData.setComment(mCommentText.getText().toString().trim());

            mExData.saveData();

            return true;
        }

        return false;
    }

    /**
     * Creates an empty file with a .jpg extension in the app's picture folder, named by the
     * current time in milliseconds, as the camera's output target. If the file cannot be opened
     * for writing, mTmpPhotoFile stays null and the camera starts without an output file.
     */
    void InitTmpPhotoFile()
    {
        Calendar calendar = Calendar.getInstance();
        mTmpPhotoFile = new File(GetDirectoryPath(), String.valueOf(calendar.getTimeInMillis()) + ".jpg");
        try
        {
            FileOutputStream fos = new FileOutputStream(mTmpPhotoFile.getAbsoluteFile());
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            mTmpPhotoFile = null;
        }
    }

    /**
     * Returns the path of a folder named after the package inside the shared Pictures directory,
     * creating the folder and its parents when they are missing.
     */
    String GetDirectoryPath()
    {
        File dir_path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getPackageName());
        if (!dir_path.exists())
        {
            dir_path.mkdirs();
        }
        return dir_path.getAbsolutePath();
    }

    /**
     * After a successful save the exercise has an id, a new one included, and that id goes to
     * ExerciseActivity as ex_id. This editor is finished, so it leaves the back stack.
     */
    public void onSaveDataClick(View view)
    {
        if (SaveData())
        {
            Intent intent = new Intent(this, ExerciseActivity.class);
            intent.putExtra("ex_id", mExData.getExerciseId().longValue());
            finish();
            startActivity(intent);
        }
    }

    /**
     * Asks whether the current step's image comes from the gallery or the camera. OK with the
     * gallery button checked starts the gallery picker. OK with any other choice, or with none,
     * starts the camera with a new temp file as output. The result reaches onActivityResult under
     * the matching request code.
     */
    public void onStepImageChoose(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.MainPrChoosePhoto);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RadioGroup radio_view = (RadioGroup)inflater.inflate(R.layout.dialog_photo_source, null);
        builder.setView(radio_view);
        DialogInterface.OnClickListener posNegBtn = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (DialogInterface.BUTTON_POSITIVE == which)
                {
                    if (radio_view.getCheckedRadioButtonId() == R.id.choose_from_gallery)
                    {
                        Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(imagePickerIntent, mPhotoFromGalleryCode);
                    }
                    else
                    {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        InitTmpPhotoFile();

                        if (mTmpPhotoFile != null)
                        {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpPhotoFile));
                        }
                        startActivityForResult(takePictureIntent, mPhotoFromCameraCode);
                    }
                }
                else
                {
                    dialog.cancel();
                }
            }
        };
        builder.setPositiveButton(R.string.MessageOk, posNegBtn);
        builder.setNegativeButton(R.string.MessageNo, posNegBtn);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent image_data)
    {
        super.onActivityResult(requestCode, resultCode, image_data);
        if (resultCode == RESULT_OK)
        {
            // A camera result with no temp file, because it could not be created or the activity
            // was made anew meanwhile, has no photo to show and changes nothing.
            if (requestCode == mPhotoFromGalleryCode)
            {
                // A gallery pick stores the content URI string the picker returned. A camera shot
                // stores the temp file's file URI and is shown through GetRotatedBitmap.
                mStepImage.setImageDrawable(DifferentTools.getDrawableFromUri(this, image_data.getData().toString()));
                mExData.setStepImageUriStr(mCurrentStep, image_data.getData().toString());
            }
            else if (mTmpPhotoFile != null)
            {
                mStepImage.setImageDrawable(new BitmapDrawable(getResources(), DifferentTools.GetRotatedBitmap(this, mTmpPhotoFile)));

                mExData.setStepImageUriStr(mCurrentStep, Uri.fromFile(mTmpPhotoFile).toString());
            }
        }
        else
        {
            // A cancelled or failed request deletes the temp file, so an abandoned shot leaves no
            // empty file behind.
            if (mTmpPhotoFile != null)
            {
                mTmpPhotoFile.delete();
            }
        }
        // Always reset, so a stale camera file can't be taken for a later camera result.
        mTmpPhotoFile = null;
    }

    /**
     * Every event goes through onTouchEvent first, so swipes are tracked over the whole screen,
     * even over the edit fields. When onTouchEvent returns false, the event is consumed here and
     * child views never get it. While a step animation runs, touches skip the swipe logic
     * entirely. Child views get events from the window directly, since the base dispatch would
     * run onTouchEvent once more for an event that no child takes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (mIgnoreTouch)
        {
            return getWindow().superDispatchTouchEvent(ev);
        }
        else
        if (onTouchEvent(ev))
        {
            return getWindow().superDispatchTouchEvent(ev);
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns false to swallow the event and true to let dispatchTouchEvent pass it to the views.
     * Down records the start point and restarts velocity tracking. Move feeds the tracker and
     * computes the velocity in pixels per second. Up is swallowed when the finger drifted more
     * than SWIPE_MAX_OFF_PATH vertically or when it completes a swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                mX_down = event.getX();
                mY_down = event.getY();
                // A gesture that ended off the swipe path leaves its velocity behind.
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                float offset_y = event.getY() - mY_down;
                if (Math.abs(offset_y) > SWIPE_MAX_OFF_PATH)
                {
                    return false;
                }
                else
                {
                    // A swipe needs a horizontal speed above a fifth of the screen width per
                    // second; on a screen 1080 pixels wide that is more than 216 pixels per
                    // second. The velocity used is the one last computed on a move event.
                    if (Math.abs(mVelocityTracker.getXVelocity()) > mDisplayWidthPixels / 5.0f)
                    {
                        float dir = mVelocityTracker.getXVelocity();
                        // The field text is stored before the index moves, because
                        // InvalidateStepData will replace it.
                        mExData.setStepDescription(mCurrentStep, mStepDescription.getText().toString().trim());
                        // A negative velocity, a leftward swipe, goes to the next step and wraps
                        // from the last to the first; a rightward swipe goes back and wraps from
                        // the first to the last. With 3 steps, index 2 swiped left becomes 0.
                        if (dir < 0.0f)
                        {
                            // Swipe left
                            if (mCurrentStep == mExData.getStepsNumber() - 1)
                            {
                                mCurrentStep = 0;
                            }
                            else
                            {
                                ++mCurrentStep;
                            }
                        }
                        else
                        {
                            // Swipe right
                            if (mCurrentStep == 0)
                            {
                                mCurrentStep = mExData.getStepsNumber() - 1;
                            }
                            else
                            {
                                --mCurrentStep;
                            }
                        }

                        // With a single step the index stays 0 and no animation runs.
                        if (mExData.getStepsNumber() > 1)
                        {
                            MakeAnimations(dir);
                        }

                        mVelocityTracker.clear();
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }

            }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exercise_list_and_exit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only go_to_main is handled here, by starting the main activity; every item still goes on
        // to the base handling.
        if (item.getItemId() == R.id.go_to_main)
        {
            Intent intent = new Intent(this, WinGymFullMainActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When there are unsaved edits, the user can save and leave, though the screen is left only if
     * SaveData succeeds, stay on the screen, or leave without saving. Otherwise the screen is left
     * at once.
     */
    @Override
    public void onBackPressed()
    {
        if (IsDataSavePending())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.DataToSave);
            builder.setPositiveButton(R.string.SaveData, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    if (SaveData())
                    {
                        ConfirmBack();
                    }
                }
            });
            builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.DontSave, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    ConfirmBack();
                }
            });
            builder.create().show();
        }
        else
        {
            ConfirmBack();
        }
    }

    /**
     * Runs the base back handling directly, without the save prompt in onBackPressed.
     */
    void ConfirmBack()
    {
        super.onBackPressed();
    }

    boolean IsDataSavePending()
    {
        Long ex_id = mExData.getExerciseId();
        if (ex_id == null)
        {
            // A new exercise counts as edited once anything differs from the blank start: a second
            // step, an image on the first step, a difficulty above the default 1, or text in the
            // name, description or comment field. When only one step exists, the description field
            // holds that step's text.
            return (mExData.getStepsNumber() > 1 ||
                    mExData.getStepImageUriStr(0) != null ||
                    mExData.getDifficulty() > 1 ||
                    mNameText.getText().toString().trim().length() > 0 ||
                    mStepDescription.getText().toString().trim().length() > 0 ||
                    mCommentText.getText().toString().trim().length() > 0);
        }
        else
        {
            // The cache is cleared before the exercise and its steps are loaded, so the comparison
            // runs against stored rows rather than the in-memory objects being edited. Name,
            // comment and difficulty are compared first, then the steps.
            ActiveAndroid.clearCache();
            CustomExercise ex = CustomExercise.LoadByCustomIdField(ex_id);
            String comment = mCommentText.getText().toString().trim();
            if (!mNameText.getText().toString().trim().equals(ex.fName) ||
                !(ex.fComment == null ? comment.isEmpty() : ex.fComment.equals(comment)) ||
                !mExData.getDifficulty().equals(ex.fDifficulty))
            {
                return true;
            }
            // A different step count means steps were added or deleted. Otherwise steps are
            // compared by position. A stored null URI or text matches a null or empty one in
            // memory. When the stored text is not null, the current step is compared against the
            // field's text, which has not yet been copied into mExData.
            ArrayList<CustomExStep> list = (ArrayList<CustomExStep>)CustomExStep.GetStepsForExercise(ex);
            if (list.size() == mExData.getStepsNumber())
            {
                for (int i = 0; i < mExData.getStepsNumber(); ++i)
                {
                    String ex_step_text = list.get(i).fDescription;
                    String ex_step_uri = list.get(i).fUri;
                    String cache_step_text = mExData.getStepDescription(i);
                    String cache_step_uri = mExData.getStepImageUriStr(i);

                    if (!(ex_step_uri == null ? cache_step_uri == null || cache_step_uri.length() == 0 : ex_step_uri.equals(cache_step_uri)) ||
                        !(ex_step_text == null ? cache_step_text == null || cache_step_text.length() == 0 :
                                i != mCurrentStep && ex_step_text.equals(cache_step_text) ||
                                i == mCurrentStep && ex_step_text.equals(mStepDescription.getText().toString().trim())))
                    {
                        return true;
                    }
                }
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Keeps the exercise record and its ordered step rows in memory, and nothing reaches the
     * database until saveData. Steps are addressed by their 0-based position in mExSteps. Steps
     * removed from a stored exercise that already have a row wait in mExStepsToDelete until the
     * save.
     */
    class ExerciseData
    {
        CustomExercise mCustomEx;
        ArrayList<CustomExStep> mExSteps;
        ArrayList<CustomExStep> mExStepsToDelete;

        /**
         * A new exercise starts with one empty step, matching MIN_STEP_NUMBER. mExStepsToDelete
         * stays null here, and deleteStep and saveData touch it only for an exercise that has an
         * id.
         */
        public ExerciseData()
        {
            mCustomEx = new CustomExercise();
            mExSteps = new ArrayList<>();
            newStep();
        }

        public ExerciseData(long ex_id)
        {
            // Loads the stored exercise by its custom id field, then its steps in the order
            // GetStepsForExercise returns them.
            mCustomEx = CustomExercise.LoadByCustomIdField(ex_id);
            mExSteps = (ArrayList<CustomExStep>)CustomExStep.GetStepsForExercise(mCustomEx);
            mExStepsToDelete = new ArrayList<>();
        }

        public String getName()
        {
            return mCustomEx.fName;
        }

        public void setName(String name)
        {
            mCustomEx.fName = name;
        }

        public void setMuscleGroupId(String mgid)
        {
            mCustomEx.fMuscleGroupId = mgid;
        }

        public Long getExerciseId()
        {
            return mCustomEx.fExerciseId;
        }

        public int getStepsNumber()
        {
            return mExSteps.size();
        }

        public String getStepDescription(int step_number)
        {
            return mExSteps.get(step_number).fDescription;
        }

        public void setStepDescription(int step_number, String description)
        {
            mExSteps.get(step_number).fDescription = description;
        }

        public String getStepImageUriStr(int step_number)
        {
            return mExSteps.get(step_number).fUri;
        }

        public void setStepImageUriStr(int step_number, String uri_str)
        {
            mExSteps.get(step_number).fUri = uri_str;
        }

        public String getComment()
        {
            return mCustomEx.fComment;
        }

        public void setComment(String mComment)
        {
            this.mCustomEx.fComment = mComment;
        }

        public void setDifficulty(Integer difficulty)
        {
            this.mCustomEx.fDifficulty = difficulty;
        }

        public Integer getDifficulty()
        {
            return this.mCustomEx.fDifficulty;
        }

        public void newStep()
        {
            CustomExStep new_step = new CustomExStep();
            new_step.fCustomExercise = mCustomEx;
            // Step numbers are 1-based: when 2 steps exist, the appended step gets number 3.
            new_step.fStepNumber = mExSteps.size() + 1;
            mExSteps.add(new_step);
        }

        public void deleteStep(int step_number)
        {
            // The only remaining step is never removed. For a stored exercise, a step that has a
            // database id is queued for deletion at save; a step without one is just dropped from
            // the list.
            if (MIN_STEP_NUMBER != mExSteps.size())
            {
                if (mCustomEx.fExerciseId != null)
                {
                    CustomExStep ex_step = mExSteps.get(step_number);
                    if (ex_step.getId() != null)
                    {
                        mExStepsToDelete.add(ex_step);
                    }
                }

                mExSteps.remove(step_number);
            }
        }

        void saveData()
        {
            // A new exercise first gets an id from GetIdForNewExercise, so the record and its
            // steps can be saved and the caller can pass the id on.
            boolean new_ex = mCustomEx.fExerciseId == null;

            if (new_ex)
            {
                mCustomEx.fExerciseId = CustomExercise.GetIdForNewExercise();
            }

            mCustomEx.save();

            for (CustomExStep step: mExSteps)
            {
                step.save();
            }

            // Steps are renumbered 1 to n in list order and saved again, which closes gaps left by
            // deletions: steps numbered 1 and 3 after step 2 was deleted become 1 and 2.
            for (int i = 0; i < mExSteps.size(); ++i)
            {
                mExSteps.get(i).fStepNumber = i + 1;
                mExSteps.get(i).save();
            }

            // Queued deletions run last, and only for an exercise that existed before this save.
            if (!new_ex)
            {
                for (CustomExStep step: mExStepsToDelete)
                {
                    step.delete();
                }
            }
        }
    }
}
