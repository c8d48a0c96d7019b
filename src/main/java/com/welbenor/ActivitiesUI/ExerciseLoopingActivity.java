/*
 * Plays an exercise's step images as a repeating slideshow at 500 ms per frame, then sets the
 * screen orientation from the image shape. Built-in exercises (ids below StartCustomExsIdFrom)
 * take frames from drawables named photo<id>_<n>, counted by splitting description<id> on "; ".
 * Custom exercises use one frame per stored step URI.
 */
package com.welbenor.ActivitiesUI;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.welbenor.DataBase.CustomExStep;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;
import com.welbenor.wingym.R;

import java.util.ArrayList;

public class ExerciseLoopingActivity extends Activity
{
    ImageView ImageAnimation;
    Long mExerciseId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_looping);

        ImageAnimation = (ImageView)findViewById(R.id.animationImage);
        AnimationDrawable animation = new AnimationDrawable();
        // Not one-shot, so after the last frame the animation starts again from the first.
        animation.setOneShot(false);

        mExerciseId = getIntent().getExtras().getLong("ex_id");

        if(mExerciseId < WingymConsts.DataRestrictions.StartCustomExsIdFrom) {
            // The frame count matches the step count ExerciseActivity derives; three description
            // parts for id 12 load photo12_1 to photo12_3.
            int countOfPhotos = DifferentTools.getStringResByName(this, ("description" + mExerciseId)).split("; ").length;
            for (int i = 1; i <= countOfPhotos; i++) {

                String name = "photo" + mExerciseId + "_" + i;
                int step_photo_Id = DifferentTools.getDrawableResIdByName(this, name);
                animation.addFrame(ContextCompat.getDrawable(this, step_photo_Id), 500);
            }
        }
        else{
            CustomExercise exercise = CustomExercise.LoadByCustomIdField(mExerciseId);

            ArrayList<CustomExStep>steps = (ArrayList<CustomExStep>)CustomExStep.GetStepsForExercise(exercise);

            for(CustomExStep step : steps){
                animation.addFrame(DifferentTools.getDrawableFromUri(this, step.fUri), 500);
            }
        }

        ImageAnimation.setImageDrawable(animation);

        animation.start();

        // orient the screen after the shape of the images
        int height = ImageAnimation.getDrawable().getIntrinsicHeight();
        int width = ImageAnimation.getDrawable().getIntrinsicWidth();

        // Landscape only when the image is wider than tall; square images get portrait.
        if (width > height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

}
