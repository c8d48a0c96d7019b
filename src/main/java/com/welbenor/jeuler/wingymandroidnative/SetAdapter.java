/*
 * Shows the sets of one routine in a drag-sortable, swipe-dismissable list where at most one set
 * is expanded at a time to show its attempts. Each row's container holds one attempt view per
 * stored attempt. Repeat count, weight and rest time are edited in place, and NumberInputWatcher
 * subclasses save each normalized edit straight to the database using the record id kept in the
 * field's tag. Buttons add or delete attempts and then rebind the rows, and swapping rows
 * exchanges the two sets' stored order values.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.Model;
import com.welbenor.DataBase.Attempt;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.Set;
import com.welbenor.Interfaces.EditAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;
import java.util.Collections;

public class SetAdapter  extends BaseAdapter implements EditAdapter, Swappable, UndoAdapter{

	protected Context mContext;
	protected LayoutInflater mInflater;
	private ArrayList<Set> mSetsList;
	/**
	 * Position of the expanded set row, or -1 when none is open; getView compares each bound
	 * position to it because rows are recycled.
	 */
	private int mOpenedSetViewPosition = -1;
	/**
	 * Attempts container of the expanded row, kept so that opening another row can collapse it.
	 */
	private View mOpenedSetView;
	private SetNameViewClickListener mSetNameListener;
	private NewAttemptButtonClickListener mNewAttemptBtnListener;
	private DeleteAttemptButtonClickListener mDeleteAttemptBtnListener;
	private AttemptRepeatEditor mAttemptRepeatEditor;
	private AttemptWeightEditor mAttemptWeightEditor;
	private RestTimeEditor mRestTimeEditor;
	
	public SetAdapter(Context context, LayoutInflater inflater, long routine_id) {
		mContext = context;
		mInflater = inflater;
		mSetsList = (ArrayList<Set>)Set.GetSetsForRoutine(routine_id);
		mSetNameListener = new SetNameViewClickListener();
		// One instance of each listener serves every row, and each finds its record through the id
		// stored in the clicked or focused view's tag.
		mNewAttemptBtnListener = new NewAttemptButtonClickListener();
		mDeleteAttemptBtnListener = new DeleteAttemptButtonClickListener();
		mAttemptRepeatEditor = new AttemptRepeatEditor();
		mAttemptWeightEditor = new AttemptWeightEditor();
		mRestTimeEditor = new RestTimeEditor();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public int getCount() {
		return mSetsList.size();
	}

	@Override
	public Set getItem(int position) {
		return mSetsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mSetsList.get(position).getId();
	}

	@Override
	public void swapItems(int positionOne, int positionTwo) {
		// After the swap the stored open position and view would point at the other row, so the
		// expansion is dropped.
		mOpenedSetViewPosition = -1;
		mOpenedSetView = null;
		MoveItem(positionOne, positionTwo);
	}

    @Override
    @NonNull
    public View getUndoView(int position, View convertView, ViewGroup parent) {
        return mInflater.inflate(R.layout.undo_dismiss_list_item, null);
    }

    @Override
    @NonNull
    public View getUndoClickView(@NonNull View view) {
        return view.findViewById(R.id.undoBtn);
    }
    
	private class ViewHolder {
		public TextView setNameView;
		public LinearLayout attemptsLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.set_list_item, null);
			holder = new ViewHolder();
			holder.setNameView = (TextView)convertView.findViewById(R.id.set_name);
			holder.attemptsLayout = (LinearLayout)convertView.findViewById(R.id.set_attempts_container);
			
			holder.attemptsLayout.findViewById(R.id.attempt_rest_time).setLongClickable(false);
			
			holder.setNameView.setOnClickListener(mSetNameListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Set item = getItem(position);
		// Visibility is set on every bind because a recycled row may have been open for another
		// position; mOpenedSetView moves to whichever view now shows the open set.
		if (mOpenedSetViewPosition == position){
			holder.attemptsLayout.setVisibility(View.VISIBLE);
			mOpenedSetView = holder.attemptsLayout; 
		}
		else
			holder.attemptsLayout.setVisibility(View.GONE);
		ArrayList<Attempt> attempts = (ArrayList<Attempt>)Attempt.GetAttemptsForSet(item);
		// The container holds the attempt views between a leading and a trailing child
		while (holder.attemptsLayout.getChildCount() -2 > attempts.size())
			holder.attemptsLayout.removeViewAt(1);
		while (holder.attemptsLayout.getChildCount() -2  < attempts.size()){
			// New attempt views go just before the trailing child, and their focus listeners are
			// attached only here because reused views keep them.
			int new_view_pos = holder.attemptsLayout.getChildCount() - 1;
			View new_view = mInflater.inflate(R.layout.attempt_item, null);
			
			EditText attempt_repeat = (EditText)new_view.findViewById(R.id.attempt_repeat);
			attempt_repeat.setOnFocusChangeListener(mAttemptRepeatEditor);
			attempt_repeat.setLongClickable(false);
			
			EditText attempt_weight = (EditText)new_view.findViewById(R.id.attempt_weight);
			attempt_weight.setOnFocusChangeListener(mAttemptWeightEditor);
			attempt_weight.setLongClickable(false);

			holder.attemptsLayout.addView(new_view, new_view_pos);
		}
		View new_attempt_btn = holder.attemptsLayout.findViewById(R.id.new_attempt_btn);
		// The set id in the tag tells the shared button listener which set gets the new attempt.
		new_attempt_btn.setTag(item.getId());
		new_attempt_btn.setOnClickListener(mNewAttemptBtnListener);
		
		// Exercise ids up to the built-in count plus one are read from the static list, and larger
		// ids from custom exercises: with 100 built-in exercises the limit is 101, so id 101 uses
		// the static list and 102 loads a custom exercise.
		int maximum_static_ex_id = StaticExercisesList.getInstance().mExercisesList.size() + 1;
		String ex_name;
		if (maximum_static_ex_id < item.fExerciseId) {
			CustomExercise ex = CustomExercise.LoadByCustomIdField(item.fExerciseId);
			ex_name = ex.fName;
		}
		else {
			ex_name = StaticExercisesList.GetExById(item.fExerciseId.intValue()).mName;
		}
		holder.setNameView.setText(ex_name);
		// Reset to white on every bind; the attempt loop turns it red if any attempt failed.
		holder.setNameView.setTextColor(Color.WHITE);
		EditText RestTimeEdit = (EditText)holder.attemptsLayout.findViewById(R.id.attempt_rest_time);
		RestTimeEdit.setText(item.fRestTime.toString());
		RestTimeEdit.setOnFocusChangeListener(mRestTimeEditor);
		RestTimeEdit.setTag(item.getId());
		
		for (int attempt_index = 0; attempt_index < attempts.size(); attempt_index++) {
			View one_attempt_layout = holder.attemptsLayout.getChildAt(attempt_index + 1);
			Attempt current_attempt = attempts.get(attempt_index);
			TextView attempt_text = (TextView)one_attempt_layout.findViewById(R.id.attempt_name);
			attempt_text.setText(mContext.getString(R.string.Attempt) + " " + (attempt_index + 1));
			// A null failure flag counts as not failed.
			if (current_attempt.fExecutionFailed != null && current_attempt.fExecutionFailed){
				holder.setNameView.setTextColor(Color.RED);
				attempt_text.setTextColor(Color.RED);
			}
			else
				attempt_text.setTextColor(Color.WHITE);
			EditText repeat_edit = (EditText)one_attempt_layout.findViewById(R.id.attempt_repeat);
			// Each field's tag holds its attempt id, which the repeat and weight editors use to
			// load the record they save.
			repeat_edit.setTag(current_attempt.getId());
			Integer repeat_count = current_attempt.fRepeatCount;
			repeat_edit.setText(repeat_count.toString());
			TextView repeat_label = (TextView)one_attempt_layout.findViewById(R.id.attempt_repeat_label);
			// The unit label takes the plural form matching the count, and AttemptRepeatEditor
			// updates it the same way after each save.
			repeat_label.setText(mContext.getResources().getQuantityText(R.plurals.time_plural, repeat_count));
			EditText weight_edit = (EditText)one_attempt_layout.findViewById(R.id.attempt_weight);
			weight_edit.setTag(current_attempt.getId());
			weight_edit.setText(current_attempt.fWeight.toString());
			
			View delete_attempt_btn = one_attempt_layout.findViewById(R.id.delete_attempt_btn);
			delete_attempt_btn.setTag(current_attempt.getId());
			delete_attempt_btn.setOnClickListener(mDeleteAttemptBtnListener);
		}
		
		return convertView;
	}

	@Override
	public void NewItem(Model new_item) {
		mSetsList.add((Set)new_item);
		notifyDataSetChanged();
	}

	@Override
	public void DeleteItem(int position) {
		// Deleting the open set clears the expansion; deleting one above it moves it up a row.
		if (position == mOpenedSetViewPosition)
			mOpenedSetViewPosition = -1;
		else if (position < mOpenedSetViewPosition)
			mOpenedSetViewPosition--;
		mSetsList.get(position).delete();
		mSetsList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void MoveItem(int from, int to) {
		Set fromSet = mSetsList.get(from);
		Set toSet = mSetsList.get(to);
		// Swaps the two order values without a temporary: with orders 2 and 5, from becomes 7, to
		// becomes 7 - 5 = 2, and then from becomes 7 - 2 = 5.
		fromSet.fOrder += toSet.fOrder;
		toSet.fOrder = fromSet.fOrder - toSet.fOrder;
		fromSet.fOrder -= toSet.fOrder;
		fromSet.save();
		toSet.save();
		// The list is swapped after both saves so positions match the stored order.
		Collections.swap(mSetsList, from, to);
		notifyDataSetChanged();
	}
	
	private class SetNameViewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			View attempt_ll = ((View)v.getParent()).findViewById(R.id.set_attempts_container);
			// The cast requires the name view to sit three levels below the DynamicListView in the
			// row layout.
			DynamicListView listview = (DynamicListView)v.getParent().getParent().getParent();
			int list_position = listview.getPositionForView((View)v.getParent());
			// A row scrolled off screen may have had its view recycled, so the old container is
			// animated only while the open position is visible; otherwise getView hides it on its
			// next bind.
			boolean opened_is_visible = mOpenedSetViewPosition >= listview.getFirstVisiblePosition() && 
					mOpenedSetViewPosition <= listview.getLastVisiblePosition();
			// A hidden container means this row opens and any previously open one collapses; a
			// visible container collapses and clears the tracked state.
			if (attempt_ll.getVisibility() == View.GONE) {
				if (mOpenedSetView != null && opened_is_visible)
					mOpenedSetView.startAnimation(new ReduceAnimation(mOpenedSetView));
				mOpenedSetView = attempt_ll;
				mOpenedSetViewPosition = list_position;
				attempt_ll.startAnimation(new ExpandAnimation(attempt_ll));
			} else {
				attempt_ll.startAnimation(new ReduceAnimation(attempt_ll));
				mOpenedSetView = null;
				mOpenedSetViewPosition = -1;
			}	
		}
	}

	private class NewAttemptButtonClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			Long set_id = (Long)v.getTag();
			Attempt new_attempt = new Attempt();
			new_attempt.fWeight = 0F;
			new_attempt.fRepeatCount = 0;
			new_attempt.fSet = Set.load(Set.class, set_id);
			new_attempt.CalculateOrder();
			new_attempt.save();
			notifyDataSetChanged();
		}
	}
	
	private class DeleteAttemptButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Attempt attempt_to_delete = Attempt.load(Attempt.class, (Long)v.getTag());
			Attempt.DeleteAndReorder(attempt_to_delete);
			attempt_to_delete.delete();
			// Rebinding removes the extra attempt view and renumbers the attempt labels.
			notifyDataSetChanged();
		}
	}
	
	private class AttemptRepeatEditor extends NumberInputWatcher {

		@Override
		protected void SaveData(EditText edit_text, String string_value) {
			Attempt attempt = Attempt.load(Attempt.class, (Long)edit_text.getTag());
			// string_value is already normalized by NumberInputWatcher, so typing "012" arrives
			// here as "12".
			attempt.fRepeatCount = Integer.valueOf(string_value);
			TextView times_view = (TextView)((View)edit_text.getParent()).findViewById(R.id.attempt_repeat_label);
			times_view.setText(mContext.getResources().getQuantityText(R.plurals.time_plural, attempt.fRepeatCount));
			attempt.save();
		}
		
	}
	
	private class AttemptWeightEditor extends NumberInputWatcher {

		@Override
		protected void SaveData(EditText edit_text, String string_value) {
			Attempt attempt = Attempt.load(Attempt.class, (Long)edit_text.getTag());
			// A value like "0.5" keeps its leading zero because a '.' after the zero is not
			// stripped.
			attempt.fWeight = Float.valueOf(string_value);
			attempt.save();
		}
		
	}
	
	private class RestTimeEditor extends NumberInputWatcher {

		@Override
		protected void SaveData(EditText edit_text, String string_value) {
			Set set = Set.load(Set.class, (Long)edit_text.getTag());
			// Parses the field's text rather than string_value; on both NumberInputWatcher paths
			// that text equals string_value.
			set.fRestTime = Integer.valueOf(edit_text.getText().toString());
			set.save();			
		}
		
	}

}
