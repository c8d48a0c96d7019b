/*
 * Maps to table RSet and stores the ordered exercises of a routine. Each row is deleted with its
 * routine and is unique per (RoutineId, OrderNumber). fExerciseId points either into
 * StaticExercisesList or at a CustomExercise's ExerciseId field, depending on which side of
 * StartCustomExsIdFrom it falls. CalculateOrder numbers a new set, and the statics look sets up by
 * routine.
 */
package com.welbenor.DataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesList;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;

import java.util.List;

@Table(name = "RSet")
public class Set extends Model {
    @Column(name = "RoutineId", onDelete = Column.ForeignKeyAction.CASCADE, notNull = true, uniqueGroups = "group1")
    public Routine fRoutine;

    @Column(name = "OrderNumber", uniqueGroups = "group1")
    public Integer fOrder;

    @Column(name = "ExerciseId")
    public Long fExerciseId;

    @Column(name = "RestTime")
    public Integer fRestTime;

    /**
     * fRoutine must already be assigned. The number is the routine's current set count plus one,
     * so call it before the first save or the row counts itself.
     */
    public void CalculateOrder()
    {
        fOrder = new Select().from(Set.class)
                .            where("RoutineId=?", fRoutine.getId())
                .            count() + 1;
    }

    public static boolean IsRoutineHasSetForExercise(Long routine_id, Long exercise_id)
    {
        return new Select().from(Set.class)
                .            where("RoutineId=?", routine_id)
                .            and("ExerciseId=?", exercise_id)
                .            exists();
    }

    /**
     * Ordered by OrderNumber. ExecutionStat.DoesRoutineHaveStat walks this list.
     */
    public static List<Set> GetSetsForRoutine(Long routine_id)
    {
        return new Select().from(Set.class)
                .                            where("RoutineId=?", routine_id)
                .orderBy("OrderNumber")
                .                            execute();
    }

    /**
     * fExerciseId is unboxed for the comparison, so it must be set before this is called.
     */
    public String GetExerciseName()
    {
        // Ids below StartCustomExsIdFrom come from the static list; others are looked up by the
        // CustomExercise's ExerciseId field.
        return fExerciseId < WingymConsts.DataRestrictions.StartCustomExsIdFrom ?
                StaticExercisesList.GetExById(fExerciseId.intValue()).mName :
    CustomExercise.LoadByCustomIdField(fExerciseId).fName;
    }

}
