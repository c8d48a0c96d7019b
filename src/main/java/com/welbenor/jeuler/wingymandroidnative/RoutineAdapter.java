/*
 * Backs a list view with all stored routines, each row showing the routine's name and a short
 * weekday label. The in-memory list is loaded once and then kept in step by NewItem and
 * DeleteItem, each of which refreshes the alarms when the saved alarm setting is on before
 * notifying the list. Swipe-to-dismiss gets a plain undo row whose undo button is found by id.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activeandroid.Model;
import com.welbenor.DataBase.Routine;
import com.welbenor.Interfaces.EditAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.ArrayList;

public class RoutineAdapter extends BaseAdapter implements EditAdapter, UndoAdapter{

	protected Context mContext;
	protected LayoutInflater mInflater;
	private ArrayList<Routine> mRoutinesList;

	public RoutineAdapter(Context context, LayoutInflater inflater) {
		mContext = context;
		mInflater = inflater;
		mRoutinesList = (ArrayList<Routine>)Routine.GetAll();
	}

	@Override
	public int getCount() {
		return mRoutinesList.size();
	}

	@Override
	public Routine getItem(int position) {
		return mRoutinesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the routines' database ids, not positions.
		return getItem(position).getId();
	}

	class ViewHolder {
		TextView routineNameView;
		TextView routineDayView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			// Inflating without a parent means the row layout's root layout params are not
			// applied.
			convertView = mInflater.inflate(R.layout.routine_list_item, null);
			holder = new ViewHolder();
			holder.routineNameView = (TextView)convertView.findViewById(R.id.routine_name);
			holder.routineDayView = (TextView)convertView.findViewById(R.id.routine_day);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Routine item = getItem(position);
		holder.routineNameView.setText(item.fName);
		// fWeekDay counts from 1, so weekday 1 reads index 0 of the short weekday names array and
		// weekday 7 reads index 6.
		holder.routineDayView.setText(mContext.getResources().getStringArray(R.array.week_days_short)[item.fWeekDay.intValue() - 1]);
		return convertView;
	}

	@Override
	public void NewItem(Model new_item) {
		// Only the in-memory list changes here, unlike DeleteItem, which also deletes the database
		// row.
		mRoutinesList.add((Routine)new_item);
		if (DifferentTools.LoadTurnOnAlarms(mContext))
			DifferentTools.UpdateAlarm(mContext);
		notifyDataSetChanged();
	}

	@Override
	public void DeleteItem(int position) {
		Routine to_delete = mRoutinesList.get(position);
		mRoutinesList.remove(position);
		to_delete.delete();
		if (DifferentTools.LoadTurnOnAlarms(mContext))
			DifferentTools.UpdateAlarm(mContext);
		notifyDataSetChanged();
	}

	@Override
	public void MoveItem(int from, int to) {
		notifyDataSetChanged();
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

}
