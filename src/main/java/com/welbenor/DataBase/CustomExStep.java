/*
 * Holds the numbered instruction steps of a custom exercise, each with a description and a Uri,
 * and removes them along with that exercise.
 */
package com.welbenor.DataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "CustomExStep")
public class CustomExStep extends Model
{
    @Column(name = "CustomExercise", onDelete = Column.ForeignKeyAction.CASCADE)
    public CustomExercise fCustomExercise;

    @Column(name = "StepNumber")
    public Integer fStepNumber;

    @Column(name = "Description")
    public String fDescription;

    @Column(name = "Uri")
    public String fUri;

    /**
     * The CustomExercise column holds the exercise's row Id from getId(), not its fExerciseId.
     * Steps come back ordered by StepNumber.
     */
    public static List<CustomExStep> GetStepsForExercise(CustomExercise exercise)
    {
        return new Select().from(CustomExStep.class)
                .            where("CustomExercise=?", exercise.getId())
                .            orderBy("StepNumber")
                .            execute();
    }
}
