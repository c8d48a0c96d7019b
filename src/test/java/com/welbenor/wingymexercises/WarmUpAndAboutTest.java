/*
 * Presses the main screen's Warm-up and About buttons by their visible text and checks the screens
 * they open. Each row of the warm-up table gives a part's title string, its button, its image and
 * the frame count its animation should have. The first click on a part's button must start that
 * image's AnimationDrawable and relabel the button Stop; a second click must stop it and bring
 * back the ShowAnimation label. The About screen must show the app name and the exact version
 * text.
 */
package com.welbenor.wingymexercises;

import android.graphics.drawable.AnimationDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbenor.ActivitiesUI.AboutActivity;
import com.welbenor.AppTestBase;
import com.welbenor.wingym.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WarmUpAndAboutTest extends AppTestBase {

    @Test
    public void EachWarmUpPartStartsAndStopsItsAnimation() {
        Click(Root(mMain), "Warm-up");
        OtherInfoWarmUp warm_up = Follow(mMain, OtherInfoWarmUp.class);
        // Columns are title string, button id, image id and frame count; for example, the neck row
        // expects a 4-frame animation and the chest row a 10-frame one.
        int[][] parts = {
                {R.string.WarmUpNeck, R.id.warmup_neck_button, R.id.warm_neck_image, 4},
                {R.string.WarmUpWrist, R.id.warmup_wrist_button, R.id.warm_wrist_image, 3},
                {R.string.WarmUpArmsChest, R.id.warmup_chest_button, R.id.warm_chest_image, 10},
                {R.string.WarmUpBack, R.id.warmup_back_button, R.id.warm_back_image, 10},
                {R.string.WarmUpLegs, R.id.warmup_legs_button, R.id.warm_legs_image, 5}};
        for (int[] part : parts) {
            assertNotNull(Find(Root(warm_up), warm_up.getString(part[0])));
            Button button = (Button) warm_up.findViewById(part[1]);
            button.performClick();
            // The drawable is read only after the first click, so by then the image must hold an
            // AnimationDrawable, or the cast fails.
            AnimationDrawable animation = (AnimationDrawable) ((ImageView) warm_up.findViewById(part[2])).getDrawable();
            assertEquals(part[3], animation.getNumberOfFrames());
            assertTrue(animation.isRunning());
            assertEquals(warm_up.getString(R.string.Stop), button.getText().toString());
            // The same button is clicked again, so each part's button must toggle its own
            // animation between running and stopped.
            button.performClick();
            assertFalse(animation.isRunning());
            assertEquals(warm_up.getString(R.string.ShowAnimation), button.getText().toString());
        }
    }

    @Test
    public void AboutShowsTheNameAndTheVersion() {
        Click(Root(mMain), "About");
        AboutActivity about = Follow(mMain, AboutActivity.class);
        assertNotNull(Find(Root(about), "WinGym"));
        // Compared as exact text, so this string must change whenever the shown version changes.
        assertEquals("Version 1.5", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
