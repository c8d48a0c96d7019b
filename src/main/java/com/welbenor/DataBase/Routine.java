/*
 * Stores workout routines with a unique name, a day of the week, a rest time between sets and the
 * date and length of the last run. The statics list routines, check names for duplicates and find
 * the next weekday that has a routine scheduled.
 */
package com.welbenor.DataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(name = "Routine")
public class Routine extends Model {
    @Column(name = "Name", unique = true)
    public String fName;

    @Column(name = "WeekDay")
    public Integer fWeekDay;

    @Column(name = "TimeBetween")
    public Integer fTimeBetween;

    @Column(name = "LastExecutionDay")
    public Date fLastExecutionDate;

    @Column(name = "LastExecutionTime")
    public Integer fLastExecutionDuration;

    public Routine()
    {
        super();
    }

    /**
     * rest_time_secs is stored in the TimeBetween column.
     */
    public Routine(String name, int week_day, int rest_time_secs)
    {
        fName = name;
        fWeekDay = week_day;
        fTimeBetween = rest_time_secs;
    }

    public static List<Routine> GetAll()
    {
        return new Select().all().from(Routine.class).execute();
    }

    /**
     * Unlike CustomExercise.HasName, the routine being edited is excluded by its row Id.
     */
    public static boolean HasName(String name_to_check, long exclude_routine_from_check)
    {
        return new Select().from(Routine.class)
                .where("Name=?", name_to_check)
                .and("Id<>?", exclude_routine_from_check)
                .exists();
    }

    /**
     * Picks the smallest WeekDay strictly after current_week_day, and if none exists wraps to the
     * smallest of the week. With routines on days 2 and 5 and current 5, it returns 2. With no
     * routines it returns 0.
     */
    public static int GetNextAlarmDayOfWeek(int current_week_day)
    {
        Routine routine = new Select().from(Routine.class)
                .            where("WeekDay > ?", current_week_day)
                .            orderBy("WeekDay")
                .            executeSingle();

        if (routine == null)
        {
            routine = new Select().from(Routine.class)
                    .orderBy("WeekDay")
                    .executeSingle();
        }

        return routine != null ? routine.fWeekDay : 0;
    }
}
