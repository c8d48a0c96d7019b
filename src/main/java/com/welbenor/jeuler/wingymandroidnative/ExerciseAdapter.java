/*
 * Lists the exercises for one muscle group: for each of its sub-muscles, or for the group alone, a
 * heading row when there are sub-muscles, then the built-in exercises, then the user's custom
 * ones. When given a routine id above zero, each exercise row shows an add button. Clicking it
 * saves a new Set for that exercise in the routine and redraws the rows, which recheck whether the
 * routine already has the exercise. DeleteItem removes a custom exercise from the list and the
 * database; NewItem and MoveItem do nothing.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.Model;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.Interfaces.EditAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.ArrayList;

public class ExerciseAdapter extends BaseAdapter implements View.OnClickListener, EditAdapter, UndoAdapter {

    protected Context               mContext;
    protected ArrayList<StaticExercisesListItem> mExercisesList;
    /**
     * 0 means no routine: rows get no add button and holders leave exerciseAddToRoutineView null.
     */
    protected long                  mSetRoutineId;
    protected LayoutInflater        mInflater;
    /**
     * True when the group has no sub-muscles, so no heading rows are added.
     */
    protected boolean               mOneMuscleGroup;

    /**
     * Views of one recycled row, found once and kept in the row's tag.
     */
    private class ViewHolder {
        public TextView exerciseNameView;
        public ImageView easyImageView, normalImageView, hardImageView;
        public Button exerciseAddToRoutineView;
    }

    /**
     * Leaves every field at its default for subclasses to fill.
     */
    protected ExerciseAdapter() {}

    /**
     * The routine id is set after the list is built; building the list does not use it.
     */
    public ExerciseAdapter(Context context, LayoutInflater inflater, String muscle_group, Long set_routine_id) {
        this(context, inflater, muscle_group);
        mSetRoutineId = set_routine_id;
    }

    public ExerciseAdapter(Context context, LayoutInflater inflater, String muscle_group) {
        mContext = context;
        mInflater = inflater;
        mSetRoutineId = 0;
        mExercisesList = new ArrayList<>();
        ArrayList<String> muscle_grps = new ArrayList<>();
        // Fills muscle_grps with the sub-muscles, or with the group alone.
        mOneMuscleGroup = !DifferentTools.isSuperMuscleGrp(muscle_group, muscle_grps);

        for (String mgid : muscle_grps) {
            if (!mOneMuscleGroup) {
                // A name-only item serves as the sub-muscle's heading row.
                StaticExercisesListItem item = new StaticExercisesListItem(mContext.getString(DifferentTools.MusclesInfo.get(mgid).StringId));
                mExercisesList.add(item);
            }
            mExercisesList.addAll(StaticExercisesList.getInstance().GetExsForMuscle(mgid));
            ArrayList<CustomExercise> custom_exercises = (ArrayList<CustomExercise>) CustomExercise.GetCustomExercisesForMuscleGrp(mgid, null);
            for (CustomExercise ce : custom_exercises) {
                // The exercise id is stored as a string, which getItemId parses back into a long.
                StaticExercisesListItem custom_ex_item = new StaticExercisesListItem(ce.fExerciseId.toString(), ce.fName,
                        ce.fDifficulty, ce.fMuscleGroupId, null);
                mExercisesList.add(custom_ex_item);
            }
        }
    }

    public int getCount() {
        return mExercisesList.size();
    }

    public StaticExercisesListItem getItem(int position) {
        return mExercisesList.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows with mIsSuper set cannot be clicked or selected.
        return !mExercisesList.get(position).mIsSuper;
    }

    @Override
    public long getItemId(int position) {
        return Long.parseLong(mExercisesList.get(position).mId);
    }

    @Override
    public void onClick(View v) {
        Set new_set = new Set();
        new_set.fRoutine = Routine.load(Routine.class, mSetRoutineId);
        // The tag is the exercise id that getView puts on enabled buttons.
        new_set.fExerciseId = (long) v.getTag();
        new_set.CalculateOrder();
        new_set.fRestTime = DifferentTools.loadSetRestTime(mContext);
        new_set.save();
        // Redraws the rows so each button's enabled state is checked again against the routine's
        // sets.
        notifyDataSetChanged();
    }

    @Override
    public void NewItem(Model new_item) {}

    @Override
    public void DeleteItem(int position) {
        // Looks up the custom exercise by the row's parsed id; the row leaves the list too.
        CustomExercise to_delete = CustomExercise.LoadByCustomIdField(getItemId(position));
        mExercisesList.remove(position);
        to_delete.delete();
        notifyDataSetChanged();
    }

    @Override
    public void MoveItem(int from, int to) {}

    @Override
    @NonNull
    public View getUndoView(int position, View convertView, ViewGroup parent) {
        // A fresh undo row is inflated each time; convertView is not reused.
        return mInflater.inflate(R.layout.undo_dismiss_list_item, null);
    }

    @Override
    @NonNull
    public View getUndoClickView(@NonNull View view) {
        return view.findViewById(R.id.undoBtn);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.exercise_list_item, null);
            holder = new ViewHolder();
            // The button is looked up and wired only when a routine id is set; the later
            // mSetRoutineId checks keep a null button from being touched.
            if (mSetRoutineId > 0) {
                holder.exerciseAddToRoutineView = (Button) convertView.findViewById(R.id.add_to_routine_from_list);
                holder.exerciseAddToRoutineView.setOnClickListener(this);
            }
            holder.exerciseNameView = (TextView) convertView.findViewById(R.id.exercise_name);
            holder.easyImageView = (ImageView) convertView.findViewById(R.id.easy);
            holder.normalImageView = (ImageView) convertView.findViewById(R.id.normal);
            holder.hardImageView = (ImageView) convertView.findViewById(R.id.hard);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StaticExercisesListItem item = getItem(position);

        holder.exerciseNameView.setText(item.mName);

        // Heading rows hide the button, clear its tag and hide all difficulty icons.
        if (item.mIsSuper) {
            holder.exerciseNameView.setTextColor(ContextCompat.getColor(mContext, R.color.buttonColor));
            if (mSetRoutineId > 0) {
                holder.exerciseAddToRoutineView.setVisibility(View.GONE);
                holder.exerciseAddToRoutineView.setTag(null);
            }
            holder.easyImageView.setVisibility(View.GONE);
            holder.normalImageView.setVisibility(View.GONE);
            holder.hardImageView.setVisibility(View.GONE);
        }else
        {
            holder.exerciseNameView.setTextColor(Color.WHITE);
            if (mSetRoutineId > 0) {
                holder.exerciseAddToRoutineView.setVisibility(View.VISIBLE);
                // Only an exercise not yet in the routine gets an enabled button carrying its id.
                if (Set.IsRoutineHasSetForExercise(mSetRoutineId, getItemId(position))) {
                    holder.exerciseAddToRoutineView.setEnabled(false);
                }else {
                    holder.exerciseAddToRoutineView.setEnabled(true);
                    holder.exerciseAddToRoutineView.setTag(Long.valueOf(item.mId));
                }
            }
            // Difficulty 1 to 3 shows one of three icons; any other value leaves the icons as the
            // recycled row had them.
            switch (item.mDifficulty) {
                case 1:
                    holder.easyImageView.setVisibility(View.VISIBLE);
                    holder.normalImageView.setVisibility(View.GONE);
                    holder.hardImageView.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.easyImageView.setVisibility(View.GONE);
                    holder.normalImageView.setVisibility(View.VISIBLE);
                    holder.hardImageView.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.easyImageView.setVisibility(View.GONE);
                    holder.normalImageView.setVisibility(View.GONE);
                    holder.hardImageView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        return convertView;
    }
}
