/*
 * Stores the attempts made within a set, each tied to its Set row through SetId so the attempts
 * are deleted along with that set. The pair (SetId, OrderNumber) forms a unique group, and order
 * numbers start at 1. CalculateOrder gives a new attempt the next number in its set, and
 * DeleteAndReorder closes the gap a removal leaves. ExecutionStat reads the ordered list from
 * GetAttemptsForSet to build its daily totals.
 */
package com.welbenor.DataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.List;

@Table(name = "Attempt")
public class Attempt extends Model {
    @Column(name = "SetId", onDelete = Column.ForeignKeyAction.CASCADE, notNull = true, uniqueGroups = "group1")
    public Set fSet;

    @Column(name = "OrderNumber", uniqueGroups = "group1")
    public Integer fOrderNumber;

    @Column(name = "RepeatCount")
    public Integer fRepeatCount;

    @Column(name = "Weight")
    public Float fWeight;

    @Column(name = "ExecutionFailed")
    public Boolean fExecutionFailed;


    /**
     * Returns the set's attempts in ascending OrderNumber, matched on the Set row's Id.
     */
    public static List<Attempt> GetAttemptsForSet(Set set)
    {
        return new Select().from(Attempt.class)
                .where("SetId = ?", set.getId())
                .orderBy("OrderNumber")
                .execute();
    }

    /**
     * Later attempts of the same set move down by one so numbering stays gapless, e.g. deleting 2
     * of 1..4 leaves 1..3. The row goes first, so no neighbour takes its number while it stands.
     */
    public static void DeleteAndReorder(Attempt to_delete)
    {
        // Only attempts in the same set with a higher number are fetched, and this runs before the
        // delete because it reads the fSet and fOrderNumber of the row being removed.
        List<Attempt> neighbors_attempts = new Select().from(Attempt.class)
                .            where("SetId=?", to_delete.fSet.getId())
                .            and("OrderNumber>?", to_delete.fOrderNumber)
                .            execute();

        to_delete.delete();

        for (Attempt neighbor : neighbors_attempts)
        {
            neighbor.fOrderNumber--;
            neighbor.save();
        }
    }

    /**
     * fSet must already be assigned. The number is the count of the set's attempts plus one, so
     * with 3 existing it becomes 4. Call it before the first save, or the row counts itself.
     */
    public void CalculateOrder()
    {
        fOrderNumber = new Select().from(Attempt.class)
                .            where("SetId=?", fSet.getId())
                .            count() + 1;
    }

    /**
     * Raw SQL reaches the attempts through the RSet table, which is the table Set maps to. Rows
     * whose flag is already 0 are skipped, and NULL flags stay NULL because NULL <> 0 is not true.
     */
    public static void FlushExecutionFailedForRoutineId(Long routine)
    {
        String query = "update Attempt set ExecutionFailed = 0 "+
                "where ExecutionFailed <> 0 and "+
                "SetId in (select Id from RSet where RoutineId="+routine.toString()+")";
        SQLiteUtils.execSql(query);
    }


    /**
     * Takes a raw row id rather than a Set object.
     */
    public static boolean SetHasAttempts(long set_id)
    {
        return new Select().from(Attempt.class)
                .where("SetId=?", set_id)
                .exists();
    }
}
