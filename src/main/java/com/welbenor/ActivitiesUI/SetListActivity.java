/*
 * Shows the sets of one routine, loaded by the id in the "set_routine_id" extra, in a list where
 * rows can be dragged, swiped away with timed undo, and opened. From here the user can add a set
 * through MuscleGroupsActivity, start RoutineExecution, or edit the routine's name, week day and
 * rest time. The list adapter is rebuilt on every onResume, so sets added on other screens show up
 * when the user comes back. The edit dialog is kept in mDialog, and its OK button is routed to
 * onClick, so the dialog stays open while the input is invalid.
 */
package com.welbenor.ActivitiesUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welbenor.DataBase.Attempt;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.CommonDismissCallback;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.RoutineNameChecker;
import com.welbenor.jeuler.wingymandroidnative.SetAdapter;
import com.welbenor.wingym.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

import java.util.ArrayList;

public class SetListActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Replaced on every onResume; onWindowFocusChanged reads its count to find the last row.
	 */
	private SetAdapter mSetAdapter;
	private DynamicListView mListView;
	/**
	 * Loaded in onCreate; onClick changes and saves this same instance, and the toolbar title is
	 * read from it.
	 */
	private Routine mRoutine;
	/**
	 * Taken from the intent once and cleared on first focus, so the last set is opened a single
	 * time only.
	 */
	private boolean mSelectLast;
	private AlertDialog mDialog; // связываем с onClick
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_list);

        // The starting intent must carry extras, or getExtras() returns null here; a missing id
        // reads as 0.
        mRoutine = Routine.load(Routine.class, getIntent().getExtras().getLong("set_routine_id"));
        mSelectLast = getIntent().getExtras().getBoolean("select_last_set", false);
        mListView = (DynamicListView)findViewById(R.id.sets_list);
        mListView.enableDragAndDrop();
        // Dragging starts only when the set_name view inside a row is touched.
        mListView.setDraggableManager(new TouchViewDraggableManager(R.id.set_name));
        Toolbar toolbar = (Toolbar) findViewById(R.id.setlist_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(mRoutine.fName);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Swipe handling is switched off while the new adapter chain is installed and switched
        // back on, with undo, at the end of this method.
        mListView.disableSwipeToDismiss();

        mSetAdapter = new SetAdapter(this, getLayoutInflater(),mRoutine.getId());
        // SetAdapter is wrapped by TimedUndoAdapter, and confirmed dismissals go to a
        // CommonDismissCallback that holds the same inner adapter.
        TimedUndoAdapter swipe_adapter = new TimedUndoAdapter(mSetAdapter, this, new CommonDismissCallback(mSetAdapter));
        // The undo adapter is given the list view before it is set as that list's adapter.
        swipe_adapter.setAbsListView(mListView);
        mListView.setAdapter(swipe_adapter);
        mListView.enableSimpleSwipeUndo();

        // The hint text is shown only while the routine has no rows, and it is re-checked on each
        // resume.
        if(mListView.getCount() == 0)
        {
            findViewById(R.id.addition_info_textview).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.addition_info_textview).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The same flush runs before every start of RoutineExecution in onPlayClick.
        Attempt.FlushExecutionFailedForRoutineId(mRoutine.getId());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The last set is opened once, after the list has scrolled to it; getChildAt counts
        // the rows on screen.
        if(hasFocus && mSelectLast)
        {
            mSelectLast = false;
            // With 5 sets the target is position 4.
            final int position = mSetAdapter.getCount() - 1;
            mListView.setSelection(position);
            mListView.post(new Runnable()
            {
                public void run()
                {
                    // getChildAt counts on-screen rows, so with position 4 and first visible 2 the
                    // child at index 2 is taken.
                    View text_view = mListView.getChildAt(position - mListView.getFirstVisiblePosition()).findViewById(R.id.set_name);
                    // The click goes to the set name view's own click handling, as if the user had
                    // tapped it.
                    text_view.performClick();
                }
            });
        }
    }

    public void onNewClick()
    {
        Intent intent = new Intent(this, MuscleGroupsActivity.class);
        intent.putExtra("set_routine_id",mRoutine.getId());

        startActivity(intent);
    }

    public void onPlayClick()
    {
        // The result is cast to ArrayList, so GetSetsForRoutine must return one.
        ArrayList<Set> sets = (ArrayList<Set>) Set.GetSetsForRoutine(mRoutine.getId());
        // Execution needs at least one set, and every set needs at least one attempt; the first
        // failed check shows a toast and stops.
        if(sets.size() == 0)
        {
            Toast.makeText(SetListActivity.this, R.string.RoutineNoSets, Toast.LENGTH_SHORT).show();
            return;
        }
        for (Set set : sets)
        {
            if (!Attempt.SetHasAttempts(set.getId()))
            {
                Toast.makeText(SetListActivity.this, R.string.SetNoAttemps, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        final Intent intent = new Intent(SetListActivity.this, RoutineExecution.class);
        intent.putExtra("set_routine_id", mRoutine.getId());
        // Read again from storage so the week-day check uses the saved value.
        Routine routine = Routine.load(Routine.class, mRoutine.getId());

        // On the routine's own day execution starts at once; on any other day the user must
        // confirm first. The intent is final so the button listener can use it.
        if(DifferentTools.getCurrentDayOfWeek() == routine.fWeekDay)
        {
            Attempt.FlushExecutionFailedForRoutineId(mRoutine.getId());
            startActivity(intent);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.IncorrectRoutineDayWarn);
        // Add the buttons
        builder.setPositiveButton(R.string.MessageOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Attempt.FlushExecutionFailedForRoutineId(mRoutine.getId());
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.MessageNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if(R.id.edit_routine == item.getItemId())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();

            View dialog_view = inflater.inflate(R.layout.dialog_edit_routine, null);
            // The shared routine dialog layout is reused here with the template row hidden and the
            // rest-time row shown.
            dialog_view.findViewById(R.id.routine_templ_layout).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.routine_rest_time_layout).setVisibility(View.VISIBLE);
            final Spinner day_spinner = (Spinner)dialog_view.findViewById(R.id.routine_week_days);

            EditText nameText = (EditText)dialog_view.findViewById(R.id.routine_name);
            nameText.addTextChangedListener(new TextWatcher()
             {
                 public void afterTextChanged(Editable s)
                 {
                 }

                 public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                 public void onTextChanged(CharSequence s, int start, int before, int count) { }
             }
            );

            // The name checker gets the field's starting text colour and this routine's id.
            nameText.addTextChangedListener(new RoutineNameChecker(nameText.getCurrentTextColor(), mRoutine.getId()));
            EditText rest_edit = (EditText)dialog_view.findViewById(R.id.routine_rest_time);

            // fWeekDay is 1-based and the spinner is 0-based, so week day 3 selects position 2;
            // onClick adds the 1 back.
            day_spinner.setSelection(mRoutine.fWeekDay - 1);

            nameText.setVisibility(View.VISIBLE);
            nameText.setText(mRoutine.fName);
            rest_edit.setText(mRoutine.fTimeBetween.toString());

            builder.setTitle(getString(R.string.RoutineEditMenu));
            builder.setView(dialog_view);

            // The empty listener only creates the button; the real handler is attached after
            // show() below, because getButton needs a shown dialog and a plain View listener keeps
            // the dialog from closing on its own.
            builder.setPositiveButton(R.string.MessageOk, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(R.string.MessageNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            mDialog = builder.create();
            mDialog.show();
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
        }
        else if(R.id.add_exercise == item.getItemId())
        {
            onNewClick();
        }
        else if(R.id.execute_routine == item.getItemId())
        {
            onPlayClick();
        }

        // Every item, handled or not, also goes on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // The views are read from mDialog, so this works only while the edit dialog built in
        // onOptionsItemSelected exists.
        Spinner day_spinner = (Spinner)mDialog.findViewById(R.id.routine_week_days);
        EditText routine_name = ((EditText)mDialog.findViewById(R.id.routine_name));
        EditText rest_edit = (EditText)mDialog.findViewById(R.id.routine_rest_time);
        String routine_name_value = routine_name.getText().toString().trim();
        String rest_time_str = rest_edit.getText().toString().trim();
        // Checks run in order: empty name, name used by another routine, then empty rest time. The
        // first failure shows a toast and leaves the dialog open.
        if (routine_name_value.isEmpty())
            Toast.makeText(SetListActivity.this, R.string.RoutineNameEdit, Toast.LENGTH_SHORT).show();
        else if(Routine.HasName(routine_name_value,mRoutine.getId()))
            Toast.makeText(SetListActivity.this, R.string.RoutineNameDifferent, Toast.LENGTH_SHORT).show();
        else if (rest_time_str.isEmpty())
            Toast.makeText(SetListActivity.this, R.string.RoutineRestTimeEnter, Toast.LENGTH_SHORT).show();
        else
        {
            mRoutine.fWeekDay = day_spinner.getSelectedItemPosition() + 1;
            // The trimmed rest text is parsed as a whole number of the routine's rest time.
            mRoutine.fTimeBetween = Integer.valueOf(rest_time_str);

            mRoutine.fName = routine_name_value;
            mRoutine.save();
            mDialog.dismiss();
            // The toolbar title is set only in onCreate, so it is refreshed here after a rename.
            getSupportActionBar().setTitle(mRoutine.fName);
        }
    }
}
