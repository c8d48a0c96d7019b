/*
 * Shows the routine list: a tap opens the routine's sets, a swipe deletes the routine with a timed
 * undo, and a dialog creates new routines. onResume rebuilds the adapter each time the screen
 * returns, so routines changed elsewhere show up. onNewRoutineClick keeps its dialog in mDialog,
 * and onClick reads that dialog back. onClick checks the name, then stores the routine either from
 * a bought template or as a new empty one. mTemplates must stay the list the spinner was filled
 * from, because onClick maps spinner positions onto it.
 */
package com.welbenor.ActivitiesUI;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welbenor.DataBase.Routine;
import com.welbenor.jeuler.wingymandroidnative.CommonDismissCallback;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.RoutineAdapter;
import com.welbenor.jeuler.wingymandroidnative.RoutineNameChecker;
import com.welbenor.jeuler.wingymandroidnative.ShopGoodsInfo;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;
import com.welbenor.wingym.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

import java.util.ArrayList;

/**
 * Lists the routines. A tap opens the routine's sets, a swipe deletes it, and the menu creates a
 * new one, empty or from a bought shop routine.
 */
public class RoutineListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private RoutineAdapter mRoutineAdapter;
    private DynamicListView mListView;
    private AlertDialog mDialog;
    /**
     * Bought shop routines in spinner order, minus the leading no-template entry;
     * onNewRoutineClick sets it and onClick reads it.
     */
    private ArrayList<ShopGoodsInfo.SingleRoutineItem> mTemplates;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_list);

        mListView = (DynamicListView) findViewById(R.id.routines_list);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A fresh adapter on each resume reloads the routines, and the undo wrapper and dismiss
        // callback are rebuilt around it so swipe deletes reach this adapter.
        mRoutineAdapter = new RoutineAdapter(this, getLayoutInflater());
        TimedUndoAdapter swipe_adapter = new TimedUndoAdapter(mRoutineAdapter, this, new CommonDismissCallback(mRoutineAdapter));
        swipe_adapter.setAbsListView(mListView);
        mListView.setAdapter(swipe_adapter);
        mListView.enableSimpleSwipeUndo();
    }

    /**
     * The adapter's item id is the routine's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, SetListActivity.class);
        // SetListActivity receives the routine id under set_routine_id, the same extra the muscle
        // group screens pass along.
        intent.putExtra("set_routine_id", id);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.routine_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (R.id.new_routine == item.getItemId())
            onNewRoutineClick();

        return super.onOptionsItemSelected(item);
    }

    /**
     * The edit dialog of SetListActivity the other way round: a template is offered instead of
     * the rest time, which comes from Settings.
     */
    void onNewRoutineClick()
    {
        View dialog_view = getLayoutInflater().inflate(R.layout.dialog_edit_routine, null);
        EditText name_text = (EditText) dialog_view.findViewById(R.id.routine_name);
        // InvalidRecordId excludes no routine, so the field turns red for any existing name, since
        // a new routine has no id yet.
        name_text.addTextChangedListener(new RoutineNameChecker(name_text.getCurrentTextColor(), WingymConsts.DataRestrictions.InvalidRecordId));

        // Position 0 is "no template"; position i is bought routine i - 1.
        mTemplates = ShopGoodsInfo.getBoughtRoutines();
        ArrayAdapter<String> templates_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        templates_adapter.add(getString(R.string.NoTemplate));
        for (ShopGoodsInfo.SingleRoutineItem template : mTemplates)
            templates_adapter.add(DifferentTools.getStringResByName(this, template.GetName()));
        ((Spinner) dialog_view.findViewById(R.id.routine_template)).setAdapter(templates_adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.NewRoutine);
        builder.setView(dialog_view);
        // The positive button gets its own listener below, so a refused name keeps the dialog open.
        builder.setPositiveButton(R.string.MessageOk, null);
        builder.setNegativeButton(R.string.MessageNo, null);

        mDialog = builder.create();
        mDialog.show();
        // getButton only returns the button once the dialog is shown, so the listener is replaced
        // here; this listener does not dismiss, and onClick closes the dialog itself only on
        // success.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Spinner day_spinner = (Spinner) mDialog.findViewById(R.id.routine_week_days);
        Spinner template_spinner = (Spinner) mDialog.findViewById(R.id.routine_template);
        String routine_name_value = ((EditText) mDialog.findViewById(R.id.routine_name)).getText().toString().trim();
        // Both checks use the trimmed name, so a name of only spaces counts as empty and " Arms "
        // is checked as "Arms".
        if (routine_name_value.isEmpty())
            Toast.makeText(this, R.string.RoutineNameEdit, Toast.LENGTH_SHORT).show();
        else if (Routine.HasName(routine_name_value, WingymConsts.DataRestrictions.InvalidRecordId))
            Toast.makeText(this, R.string.RoutineNameDifferent, Toast.LENGTH_SHORT).show();
        else
        {
            // Week days are stored from 1: spinner position 0 becomes day 1.
            int week_day = day_spinner.getSelectedItemPosition() + 1;
            int template_position = template_spinner.getSelectedItemPosition();
            Routine routine;
            // E.g. spinner position 2 picks mTemplates.get(1), and PutToBase is given the typed
            // name and day and returns the routine to show.
            if (template_position > 0)
                routine = mTemplates.get(template_position - 1).PutToBase(routine_name_value, week_day);
            else
            {
                // Without a template the rest time comes from the saved settings, and the routine
                // is saved here since no template stores it.
                routine = new Routine(routine_name_value, week_day, DifferentTools.loadRoutineRestTime(this));
                routine.save();
            }
            // NewItem adds the routine to the current list so it shows without a reload.
            mRoutineAdapter.NewItem(routine);
            mDialog.dismiss();
        }
    }
}
