/*
 * Supplies the pages of a tab pager: FrontManFragment at index 0, BackManFragment at 1 and
 * AboutFragment at 2, with the page count given by the caller.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welbenor.ActivitiesUI.AboutFragment;
import com.welbenor.ActivitiesUI.BackManFragment;
import com.welbenor.ActivitiesUI.FrontManFragment;

public class ExercisesTabsAdapter extends FragmentPagerAdapter {

    int mNumOfTabs;

    /**
     * Leaves mNumOfTabs at 0, so the pager shows no pages.
     */
    public ExercisesTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    public ExercisesTabsAdapter(FragmentManager supportFragmentManager, int num_of_tabs) {
        super(supportFragmentManager);
        mNumOfTabs = num_of_tabs;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;

        // Indexes outside 0 to 2 give null, so only counts up to 3 give a fragment for every page.
        switch (index) {
            case 0:
                fragment = new FrontManFragment();
                break;
            case 1:
                fragment = new BackManFragment();
                break;
            case 2:
                fragment = new AboutFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return mNumOfTabs;
    }

}
