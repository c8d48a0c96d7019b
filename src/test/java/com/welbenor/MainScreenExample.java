package com.welbenor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welbenor.ActivitiesUI.WinGymFullMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what its main screen shows. Kept out of the test
 * run by its name; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {
    @Test
    public void printMainScreen() {
        WinGymFullMainActivity main = Robolectric.buildActivity(WinGymFullMainActivity.class).setup().get();
        System.out.println("Main screen of " + main.getTitle() + ":");
        Print((ViewGroup) main.findViewById(android.R.id.content));
    }

    private static void Print(ViewGroup group) {
        for (int index = 0; index < group.getChildCount(); index++) {
            View child = group.getChildAt(index);
            if (child instanceof Button && child.isShown())
                System.out.println("  [" + ((Button) child).getText() + "]");
            else if (child instanceof ViewGroup)
                Print((ViewGroup) child);
        }
    }
}
