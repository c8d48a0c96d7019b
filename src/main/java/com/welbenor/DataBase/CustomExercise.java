/*
 * Stores exercises the user creates, with a unique name and a unique ExerciseId. ExerciseId is a
 * separate number from the row Id and is handed out from StartCustomExsIdFrom upward, which lets
 * Set tell custom ids from static ones. The statics look exercises up by that field, allocate the
 * next id, list exercises by muscle group and check names for duplicates.
 */
package com.welbenor.DataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;

import java.util.List;

@Table(name = "CustomExercise")
public class CustomExercise extends Model {
    @Column(name = "Name", unique = true)
    public String fName;

    @Column(name = "ExerciseId", unique = true)
    public Long fExerciseId;

    @Column(name = "Difficulty")
    public Integer fDifficulty;

    @Column(name = "MuscleGroupId")
    public String fMuscleGroupId;

    @Column(name = "Comment")
    public String fComment;

    public CustomExercise()
    {
        super();
    }

    /**
     * Fills the fields only; nothing is written until save is called.
     */
    public CustomExercise(long exercise_id, String name, int difficulty, String muscle_group_id)
    {
        fExerciseId = exercise_id;
        fName = name;
        fDifficulty = difficulty;
        fMuscleGroupId = muscle_group_id;
    }

    /**
     * Matches on the ExerciseId field rather than the row Id, and returns null when no exercise
     * has that value.
     */
    public static CustomExercise LoadByCustomIdField(long exercise_id_field)
    {
        return new Select().from(CustomExercise.class)
                .                            where("ExerciseId=?", exercise_id_field)
                .                            executeSingle();
    }

    /**
     * Takes the highest ExerciseId and adds one, so a highest of N gives N+1. An empty table
     * starts at StartCustomExsIdFrom.
     */
    public static Long GetIdForNewExercise()
    {
        CustomExercise exercise = new Select().all().from(CustomExercise.class)
                .orderBy("ExerciseId DESC").executeSingle();

        return exercise == null ? WingymConsts.DataRestrictions.StartCustomExsIdFrom : exercise.fExerciseId + 1;
    }

    public static List<CustomExercise> GetCustomExercisesForMuscleGrp(
            String mgid, String id_order)
    {
        // Only the exact strings "ASC" or "DESC" are joined into the ORDER BY clause. Any other
        // value, including null, returns the group's exercises in no set order.
        if (id_order != null && !id_order.isEmpty() && (id_order.equals("ASC") || id_order.equals("DESC")))
        {
            return new Select().from(CustomExercise.class)
                    .where("MuscleGroupId=?", mgid)
                    .orderBy("ExerciseId "+id_order)
                    .execute();
        }
        else
            return new Select().from(CustomExercise.class)
                    .where("MuscleGroupId=?", mgid)
                    .execute();
    }

    public static List<CustomExercise> GetAll()
    {
        return new Select().all().from(CustomExercise.class).execute();
    }

    /**
     * The exercise being edited is left out by its ExerciseId, so keeping an unchanged name during
     * a rename is not reported as a clash.
     */
    public static boolean HasName(String name_to_check, long exclude_ex_from_check)
    {
        return new Select().from(CustomExercise.class)
                .where("Name=?", name_to_check)
                .and("ExerciseId<>?", exclude_ex_from_check)
                .exists();
    }
}
