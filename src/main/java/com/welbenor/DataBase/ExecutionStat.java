/*
 * Keeps one row per set per calendar day, holding the summed and maximum weight of that set's
 * attempts. CreateStatForSet recomputes today's row from Attempt.GetAttemptsForSet, reusing an
 * existing row so that (SetId, StatDate) stays unique. The other statics read rows by set or by
 * date range, check whether a set or routine has any rows, or wipe them all.
 */
package com.welbenor.DataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Table(name = "ExecutionStat")
public class ExecutionStat extends Model {
    @Column(name = "SetId", onDelete = Column.ForeignKeyAction.CASCADE,
            notNull = true, uniqueGroups = "group1")
    public Set fSet;

    @Column(name = "StatDate", notNull = true, uniqueGroups = "group1")
    public Date fDate;

    @Column(name = "SumWeight")
    public Float fSumWeight;

    @Column(name = "MaxWeight")
    public Float fMaxWeight;


    public static ExecutionStat CreateStatForSet(Set set)
    {
        // The time fields are cleared down to local midnight so every call on one day produces the
        // same StatDate key. HOUR and AM_PM are cleared along with HOUR_OF_DAY because Calendar
        // can rebuild the hour from either pair.
        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.AM_PM);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        long date_search = calendar.getTimeInMillis();

        // StatDate is compared against the midnight value in milliseconds. Reusing today's row
        // means a second call overwrites it instead of inserting a duplicate, which the unique
        // group would reject.
        ExecutionStat stat = new Select().from(ExecutionStat.class)
                    .            where("StatDate=?", date_search)
                    .            and("SetId=?", set.getId())
                    .            executeSingle();

        if (stat == null)
        {
            stat = new ExecutionStat();
            stat.fDate = calendar.getTime();
            stat.fSet = set;
        }

        // Totals are reset because they are rebuilt from every attempt, not added to.
        stat.fSumWeight = 0F;
        stat.fMaxWeight = 0F;

        List<Attempt> attempts = Attempt.GetAttemptsForSet(set);

        for (Attempt attempt : attempts)
        {
            // Failed attempts are not counted
            if (attempt.fExecutionFailed != null && attempt.fExecutionFailed)
                continue;


            // An attempt whose flag is null counts as not failed. Weights 40, 50 failed and 45
            // give a sum of 85 and a max of 45.
            stat.fSumWeight += attempt.fWeight;

            if (stat.fMaxWeight < attempt.fWeight)
                stat.fMaxWeight = attempt.fWeight;
        }

        stat.save();

        return stat;
    }

    public static List<ExecutionStat> GetStatForSet(Set set)
    {
        return new Select().from(ExecutionStat.class)
                .where("SetId=?", set.getId())
                .orderBy("StatDate")
                .execute();
    }

    /**
     * The bounds are swapped when given in reverse, so argument order doesn't matter. Both ends
     * are inclusive and measured in milliseconds.
     */
    public static List<ExecutionStat> GetStatForSetBetweenDates(Set set, long first_date, long second_date)
    {
        if (first_date > second_date)
        {
            long temp = first_date;
            first_date = second_date;
            second_date = temp;
        }

        return new Select().from(ExecutionStat.class)
                .where("SetId=?", set.getId())
                .and("StatDate>=?", first_date)
                .and("StatDate<=?", second_date)
                .orderBy("StatDate")
                .execute();
    }

    /**
     * Stops at the first set that has any stat row.
     */
    public static boolean DoesRoutineHaveStat(Routine routine)
    {
        List<Set> rsets = Set.GetSetsForRoutine(routine.getId());
        for (Set set : rsets)
            if (DoesSetHaveStat(set))
                return true;

        return false;
    }

    public static boolean DoesSetHaveStat(Set set)
    {
        return new Select().from(ExecutionStat.class)
                .where("SetId=?", set.getId())
                .exists();
    }

    /**
     * Removes the rows of every set, not just one.
     */
    public static void FlushStatistics()
    {
        SQLiteUtils.execSql("delete from ExecutionStat");
    }
}
