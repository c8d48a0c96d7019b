/*
 * Exercises the statistics screen on execution rows dated by AppTestBase.NewStat. A routine
 * spinner lists only routines with statistics and drops its prompt after the first choice, and a
 * set spinner is filled for the chosen routine. The chosen date range is shown as text, in a line
 * chart with sum and maximum datasets, and in a table. Dragging the range seek bar with synthetic
 * touch events narrows chart and table, and choosing a routine resets the range to that routine's
 * full span.
 */
package com.welbenor.ActivitiesUI;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.welbenor.AppTestBase;
import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.RangeSeekBarImpl.RangeSeekBar;
import com.welbenor.wingym.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatisticsTest extends AppTestBase {

    /**
     * Idles after building so work posted during creation has filled the spinners before a test
     * reads them.
     */
    StatisticActivity OpenStatistics() {
        Click(Root(mMain), "Statistics");
        StatisticActivity statistics = Follow(mMain, StatisticActivity.class);
        Idle();
        return statistics;
    }

    /**
     * setSelection delivers the selection listener through the main looper, so Idle is needed
     * before the screen reflects the choice.
     */
    static void Choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        Idle();
    }

    /**
     * Reads the adapter on each call, so it reflects any list the screen swapped in after a
     * selection.
     */
    static List<String> Items(Spinner spinner) {
        java.util.ArrayList<String> items = new java.util.ArrayList<>();
        for (int position = 0; position < spinner.getAdapter().getCount(); position++)
            items.add(spinner.getAdapter().getItem(position).toString());
        return items;
    }

    @Test
    public void ARoutineAndASetShowTheirChartAndTableBetweenTheChosenDates() {
        // A routine with no statistics, and a set without any, are made so the spinners can be
        // seen to leave them out.
        NewRoutine("Without statistics", 1);
        Routine chest = NewRoutine("Chest day", 1);
        NewSet(chest, 1);
        Set press = NewSet(chest, 2);
        NewStat(press, 1, 100, 50);
        NewStat(press, 2, 120, 60);
        // Three days, with the sum falling from 120 to 90 on the last, which the table marks.
        NewStat(press, 5, 90, 60);
        Routine legs = NewRoutine("Leg day", 1);
        Set squat = NewSet(legs, 14);
        // Days past the end of March fall in April.
        NewStat(squat, 33, 200, 100);
        NewStat(squat, 40, 210, 105);

        StatisticActivity statistics = OpenStatistics();
        Spinner routines = (Spinner) statistics.findViewById(R.id.stat_routine);
        Spinner sets = (Spinner) statistics.findViewById(R.id.stat_set);
        assertEquals(java.util.Arrays.asList("Choose a routine", "Chest day", "Leg day"), Items(routines));

        // The first choice drops the prompt, so later positions count from the first routine.
        Choose(routines, 1);
        // The set spinner appears once a routine is chosen.
        assertEquals(View.VISIBLE, sets.getVisibility());
        assertEquals(java.util.Arrays.asList("Chest day", "Leg day"), Items(routines));
        assertEquals(java.util.Arrays.asList("Bench press"), Items(sets));
        // Position 1 is now the second routine, so this picks the leg day, and position 0 returns
        // to the chest day.
        Choose(routines, 1);
        assertEquals(java.util.Arrays.asList("Barbell squat"), Items(sets));
        Choose(routines, 0);
        assertEquals(java.util.Arrays.asList("Bench press"), Items(sets));

        // The range runs from the first to the last execution date of the chosen set; the x labels
        // cover every day of it and are blank on days 3 and 4, which have no row.
        assertEquals("2026/03/01 - 2026/03/05", ((TextView) statistics.findViewById(R.id.stat_date_string)).getText().toString());
        LineData data = ((LineChart) statistics.findViewById(R.id.stat_chart)).getData();
        assertEquals(java.util.Arrays.asList("2026/03/01", "2026/03/02", "", "", "2026/03/05"), data.getXVals());
        List<Entry> sums = data.getDataSets().get(0).getYVals();
        List<Entry> maxima = data.getDataSets().get(1).getYVals();
        // Entries exist only for days with rows, so the third sum, 90, sits at x index 4, day 5
        // minus the first day 1.
        assertEquals(3, sums.size());
        assertEquals(90F, sums.get(2).getVal(), 0);
        assertEquals(4, sums.get(2).getXIndex());
        assertEquals(60F, maxima.get(1).getVal(), 0);

        ListView table = (ListView) statistics.findViewById(R.id.stat_table_via_table);
        assertEquals(3, table.getAdapter().getCount());
        // Each row joins date, maximum and sum with four spaces. Only the day-5 row carries a
        // color span, over its sum, which fell from 120; the day-2 row, whose sum rose from 100,
        // is plain text.
        assertEquals("2026/03/05    60.0    90.0", table.getAdapter().getItem(2).toString());
        Spanned drop = (Spanned) table.getAdapter().getItem(2);
        ForegroundColorSpan red = drop.getSpans(0, drop.length(), ForegroundColorSpan.class)[0];
        assertEquals("    90.0", drop.subSequence(drop.getSpanStart(red), drop.getSpanEnd(red)).toString());
        assertTrue(!(table.getAdapter().getItem(1) instanceof Spanned));

        // Drag the left thumb past the first two days.
        RangeSeekBar bar = (RangeSeekBar) statistics.findViewById(R.id.stat_date_range_bar);
        // Down at x 0 grabs the left thumb; released at 60 percent of the width it must land on
        // day 3, leaving one table row and one chart entry.
        long start = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.6f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, 10, 0));
        assertEquals("2026/03/03 - 2026/03/05", ((TextView) statistics.findViewById(R.id.stat_date_string)).getText().toString());
        assertEquals(1, table.getAdapter().getCount());
        assertEquals(1, ((LineChart) statistics.findViewById(R.id.stat_chart)).getData().getDataSets().get(0).getYVals().size());

        // Another routine shows its own dates in full, and so does the first one again.
        Choose(routines, 1);
        // The other routine shows its range from day 33 to day 40, rolled over into the next
        // month, with no trace of the narrowed range.
        assertEquals("2026/04/02 - 2026/04/09", ((TextView) statistics.findViewById(R.id.stat_date_string)).getText().toString());
        assertEquals(2, table.getAdapter().getCount());
        assertEquals(2, ((LineChart) statistics.findViewById(R.id.stat_chart)).getData().getDataSets().get(0).getYVals().size());
        Choose(routines, 0);
        assertEquals("2026/03/01 - 2026/03/05", ((TextView) statistics.findViewById(R.id.stat_date_string)).getText().toString());
        assertEquals(3, table.getAdapter().getCount());

        // Drag the right thumb from the end to a day before the last execution, leaving it out.
        start = SystemClock.uptimeMillis();
        // No move event is sent: the up event's position alone must carry the right thumb from the
        // full width to 80 percent, ending the range on day 4 and leaving two rows.
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, 10, 0));
        assertEquals("2026/03/01 - 2026/03/04", ((TextView) statistics.findViewById(R.id.stat_date_string)).getText().toString());
        assertEquals(2, table.getAdapter().getCount());
    }
}
