/*
 * Checks what starting the main screen leaves in place: a 15-exercise catalogue, three shop
 * routines, no stored routine, ads still on and the good_food button layout hidden. The second
 * test buys the good_food item before it builds a new main activity, so that activity's setup runs
 * with the item already bought.
 */
package com.welbenor;

import android.view.View;

import com.welbenor.DataBase.Routine;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.ShopGoodsInfo;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesList;
import com.welbenor.ActivitiesUI.WinGymFullMainActivity;
import com.welbenor.wingym.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    @Test
    public void StartLoadsTheCatalogueTheShopAndTheDatabase() {
        // Fixed counts and names: Id 2 must stay the bench press, and adding exercises or shop
        // routines means changing these numbers.
        assertEquals(15, StaticExercisesList.getInstance().mExercisesList.size());
        assertEquals("Bench press", StaticExercisesList.GetExById(2).mName);
        assertEquals(3, ShopGoodsInfo.getShopRoutineList().size());
        assertNotNull(ShopGoodsInfo.getItemByINAPPID("good_food"));
        assertTrue(Routine.GetAll().isEmpty());
        // The unlock check refuses, so ads are still on.
        assertFalse(DifferentTools.LoadNoAdData(mMain));
        // With good_food not bought, its button layout is GONE rather than INVISIBLE, so it takes
        // no space on the screen.
        assertEquals(View.GONE, mMain.findViewById(R.id.good_food_btn_layout).getVisibility());
    }

    @Test
    public void ABoughtFoodItemShowsItsButton() {
        // The purchase has to come before buildActivity; mMain was built before it and is not the
        // screen checked here.
        ShopGoodsInfo.getItemByINAPPID("good_food").Buy();
        WinGymFullMainActivity main = Robolectric.buildActivity(WinGymFullMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.good_food_btn_layout).getVisibility());
    }
}
