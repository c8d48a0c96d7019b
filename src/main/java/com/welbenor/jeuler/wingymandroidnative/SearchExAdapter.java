/*
 * Lists exercises for choosing and searching: the shared built-in exercises followed by the stored
 * custom exercises. The filter rebuilds the displayed list with a case-insensitive substring match
 * on exercise names, searching mSavedExercisesList, which holds the built-in entries only.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import com.welbenor.DataBase.CustomExercise;

import java.util.ArrayList;

public class SearchExAdapter extends ExerciseAdapter implements Filterable { 

	private ArrayList<StaticExercisesListItem> mSavedExercisesList;
	
	public SearchExAdapter(Context context, LayoutInflater inflater) {
		mContext = context;
		mInflater = inflater;
		mSetRoutineId = 0;
		mOneMuscleGroup = false;
		mSavedExercisesList = StaticExercisesList.getInstance().mExercisesList;
		// Copied so that appending the custom exercises leaves the shared static list unchanged.
		mExercisesList = new ArrayList<StaticExercisesListItem>(mSavedExercisesList);
		ArrayList<CustomExercise> custom_exercises = (ArrayList<CustomExercise>)CustomExercise.GetAll();
		for (CustomExercise ce : custom_exercises) {
			StaticExercisesListItem custom_ex_item = new StaticExercisesListItem(ce.getId().toString(), ce.fName, ce.fDifficulty.intValue(), ce.fMuscleGroupId, null);
			mExercisesList.add(custom_ex_item);
		}
		
	}
	
	public SearchExAdapter(Context context, LayoutInflater inflater, Long set_routine_id) {
		this(context, inflater);
		// Replaces the routine id 0 set by the other constructor.
		mSetRoutineId = set_routine_id;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The filtered result replaces the displayed list, while mSavedExercisesList keeps
				// the full built-in set for the next query.
				mExercisesList = (ArrayList<StaticExercisesListItem>) results.values;
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<StaticExercisesListItem> FilteredArrayNames = new ArrayList<StaticExercisesListItem>();
				 
				 	// Lowercasing both sides makes the match case-insensitive: "PRESS" matches
				 	// "Bench press", and an empty query matches every name.
				 	String constraint_str = constraint.toString().toLowerCase();
				 	for (int i = 0; i < mSavedExercisesList.size(); i++) { 
		             	String dataNames = mSavedExercisesList.get(i).mName; 
		             	if (dataNames.toLowerCase().contains(constraint_str))  { 
		            		 FilteredArrayNames.add(mSavedExercisesList.get(i)); 
		            	} 
					}
					results.count = FilteredArrayNames.size(); 
					results.values = FilteredArrayNames; 
					return results; 
			}
		};
		 
		return filter;
		
	}

}
