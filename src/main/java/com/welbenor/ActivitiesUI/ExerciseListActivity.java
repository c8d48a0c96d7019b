/*
 * Lists exercises either for one muscle group, when "m_grp_id" is given, or as a search when it is
 * not, with the search box filtering the list as the text changes. onResume builds a fresh adapter
 * each time and wraps it for swipe-to-dismiss with timed undo, allowing only custom exercises to
 * be dismissed. Tapping a row opens ExerciseActivity for that id and passes "set_routine_id"
 * along, so a routine-choosing flow carries through. A new-exercise button, shown only for a
 * muscle group outside that flow, opens CustomExerciseEditor. For a compound group, it first asks
 * which included group to use.
 */
package com.welbenor.ActivitiesUI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welbenor.jeuler.wingymandroidnative.CommonDismissCallback;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.ExerciseAdapter;
import com.welbenor.jeuler.wingymandroidnative.SearchExAdapter;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;
import com.welbenor.wingym.R;
import com.flurry.android.FlurryAgent;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

import java.util.ArrayList;

public class ExerciseListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Replaced on every onResume; in search mode it is a SearchExAdapter, which the text watcher
     * casts it to.
     */
    ExerciseAdapter mExerciseAdapter;
    DynamicListView mainListView;
    /**
     * Null means search mode; both onCreate and onResume branch on it.
     */
    String mMuscleGrpId;
    EditText mSearchText;
    long mSetRoutineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_list);

        mMuscleGrpId = getIntent().getStringExtra("m_grp_id");
        mSetRoutineId = getIntent().getLongExtra("set_routine_id", 0L); //0 - it means that we start to this exercise not from ex choose
                                                                        // in an adding set to routine process, but
                                                                        // just because we want to see the information of the exercise
        mainListView = (DynamicListView) findViewById(R.id.exercises_list);
        mainListView.setOnItemClickListener(this);

        String muscleGroupText;
        if (mMuscleGrpId == null)
        {//if this is a search instance
            muscleGroupText = getString(R.string.Search);
            mSearchText = (EditText) findViewById(R.id.search_text);
            mSearchText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                // Filters on every change with the full current text of the box.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    ((SearchExAdapter) mExerciseAdapter).getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            mSearchText.setVisibility(View.VISIBLE);
        }
        else//if this is a  muscle_grp instance
        {
            Integer m_string_id = DifferentTools.MusclesInfo.get(mMuscleGrpId).StringId;
            muscleGroupText = getString(m_string_id);

            if(mSetRoutineId==0)//if we are here not from ex choose muscle grp list option
                findViewById(R.id.new_exercise_btn).setVisibility(View.VISIBLE);
        }
        getSupportActionBar().setTitle(muscleGroupText);
    }

    @Override
    protected void onResume(){

        super.onResume();

        if (mMuscleGrpId == null)
        {
            // Reapplies the text already in the box, so a search survives leaving and returning to
            // the screen.
            mExerciseAdapter = new SearchExAdapter(this, getLayoutInflater(), mSetRoutineId);
            ((SearchExAdapter) mExerciseAdapter).getFilter().filter(mSearchText.getText().toString());
        } else
            mExerciseAdapter = new ExerciseAdapter(this, getLayoutInflater(), mMuscleGrpId, mSetRoutineId);

        TimedUndoAdapter swipeUndoAdapter = new TimedUndoAdapter(
                mExerciseAdapter, this, new CommonDismissCallback(mExerciseAdapter));
        swipeUndoAdapter.setAbsListView(mainListView);
        mainListView.setAdapter(swipeUndoAdapter);
        mainListView.enableSimpleSwipeUndo();

        // Ids at or above StartCustomExsIdFrom are custom exercises; only those rows can be swiped
        // away, and built-in rows stay.
        mainListView.setDismissableManager(new DismissableManager() {
            @Override
            public boolean isDismissable(long id, int position) {
                return (WingymConsts.DataRestrictions.StartCustomExsIdFrom <= id);
            }
        });
    }

    /**
     * The row id from the adapter is used directly as the exercise id. The routine id goes in as a
     * separate extra, and putExtras merges the bundle alongside it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        Intent intent = new Intent(ExerciseListActivity.this, ExerciseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("ex_id", id);
        intent.putExtra("set_routine_id", mSetRoutineId);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Whichever group ends up chosen goes to the editor as "main_m_grp"; a plain group is passed
     * as it is.
     */
    public void onNewCustomEx(View view){

        Intent intent = new Intent(ExerciseListActivity.this, CustomExerciseEditor.class);
        FlurryAgent.logEvent("Custom exercise clicked");

        ArrayList<String> muscle_grps = new ArrayList<>();
        // muscle_grps is passed in empty and then read for the dialog's choices, so the call fills
        // it for compound groups.
        if(DifferentTools.isSuperMuscleGrp(mMuscleGrpId, muscle_grps)){ // if it's complex m group type - ask which of included
            //to set as a main:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.NewExercise);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RadioGroup radio_view = (RadioGroup) inflater.inflate(R.layout.dialog_new_ex_muscle_grp, null);

            for(String mgrp : muscle_grps){

                RadioButton rb = new RadioButton(this);
                rb.setText(DifferentTools.MusclesInfo.get(mgrp).StringId);
                rb.setTextSize(18);
                radio_view.addView(rb);
            }

            // The first choice is pre-checked so OK has a selection from the start; this needs at
            // least one entry in muscle_grps.
            radio_view.check(radio_view.getChildAt(0).getId());
            builder.setView(radio_view);

            // One listener serves both buttons, told apart by which; the negative button only
            // cancels the dialog.
            DialogInterface.OnClickListener posNegBtn = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(DialogInterface.BUTTON_POSITIVE==which){

                        // The checked button's position among the group's children maps back into
                        // muscle_grps, so the children must be in the same order as that list; the
                        // second button picks muscle_grps.get(1).
                        intent.putExtra("main_m_grp", muscle_grps.get(radio_view.indexOfChild(radio_view.findViewById( radio_view.getCheckedRadioButtonId() ))));
                        dialog.dismiss();
                        ExerciseListActivity.this.startActivity(intent);
                    }
                    else
                        dialog.cancel();
                }
            };

            builder.setPositiveButton(R.string.MessageOk, posNegBtn);
            builder.setNegativeButton(R.string.MessageNo, posNegBtn);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else{

            intent.putExtra("main_m_grp", mMuscleGrpId);
            startActivity(intent);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.exercise_list_and_exit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.go_to_main)
        {

            Intent intent = new Intent(ExerciseListActivity.this, WinGymFullMainActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
