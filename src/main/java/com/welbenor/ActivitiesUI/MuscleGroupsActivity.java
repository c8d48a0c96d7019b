package com.welbenor.ActivitiesUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.welbenor.jeuler.wingymandroidnative.ExercisesTabsAdapter;
import com.welbenor.wingym.R;

/**
 * Muscle groups of the front and the back of the body, and a page about them, as tabs. The
 * set_routine_id extra, when a routine's set list started this screen, is passed on to the
 * exercise lists.
 */
public class MuscleGroupsActivity extends AppCompatActivity implements ActionBar.TabListener
{
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muscle_groups);

        mViewPager = (ViewPager) findViewById(R.id.muscle_groups_pager);
        mViewPager.setAdapter(new ExercisesTabsAdapter(getSupportFragmentManager(), 3));

        final ActionBar action_bar = getSupportActionBar();
        action_bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int title : new int[]{R.string.FrontTab, R.string.BackTab, R.string.AboutTab})
            action_bar.addTab(action_bar.newTab().setText(title).setTabListener(this));

        // A swipe between pages selects the matching tab.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                action_bar.setSelectedNavigationItem(position);
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.muscle_groups_menu, menu);
        return true;
    }

    /**
     * The search list is an exercise list without a muscle group id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (R.id.search_exercise == item.getItemId())
        {
            Intent intent = new Intent(this, ExerciseListActivity.class);
            intent.putExtra("set_routine_id", getIntent().getLongExtra("set_routine_id", 0L));
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
