/*
 * Shows a chart and a table of recorded weights for one exercise set, picked with a routine
 * spinner and then a set spinner and narrowed with a date range bar. Only routines and sets that
 * have execution statistics are offered. Picking a routine refills the set spinner. Picking a set
 * resets the bar to the first and last execution dates. That path, and any bar drag that
 * `NeedToChange` reports, ends in `UpdateStatData`, which reloads the executions between the bar's
 * selected values and rebuilds the date line, chart and table. The set spinner's selected position
 * indexes `mCurrentRoutinesSets`, which every handler reads.
 */
package com.welbenor.ActivitiesUI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.RangeSeekBarImpl.RangeSeekBar;
import com.welbenor.wingym.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;

public class StatisticActivity extends Activity {

    Spinner mRoutineSpinner;
    Spinner mSetSpinner;
    RangeSeekBar mStatDateBar;
    TextView mStatTextView;

    /**
     * Holds rows as `CharSequence` so rows carrying red spans and plain rows can sit in one list.
     */
    ArrayAdapter<CharSequence> mStatTableAdapter;
    ListView mStatTableViaList;
    LinearLayout mStatView;
    LineChart mStatChart;

    ArrayList<Routine> mRoutines;
    ArrayAdapter<String> mRoutinesAdapter;
    /**
     * Sets of the chosen routine that have statistics, kept in the same order as `mSetsAdapter`,
     * so a set spinner position indexes this list directly; it is rebuilt on every routine change.
     */
    ArrayList<Set> mCurrentRoutinesSets;
    ArrayAdapter<String> mSetsAdapter;

    /**
     * Index bounds into the selected set's executions. The set listener resets them to the first
     * and last entry, and the range bar listener reads them.
     */
    Integer mLeftDateIndex;
    Integer mRightDateIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);

        mStatTextView = (TextView) findViewById(R.id.stat_date_string);

        mRoutineSpinner = (Spinner) findViewById(R.id.stat_routine);
        // Position 0 of the adapter is a placeholder prompt. Routines without any recorded
        // statistics are never listed, so mRoutines holds only the listed ones.
        mRoutines = new ArrayList<>();
        mRoutinesAdapter = new ArrayAdapter<String>(this, R.layout.statistics_spinner_item);
        mRoutinesAdapter.add(getString(R.string.ChooseRoutine));
        for (Routine routine: Routine.GetAll()) {
            if (ExecutionStat.DoesRoutineHaveStat(routine)) {
                mRoutines.add(routine);
                mRoutinesAdapter.add(routine.fName);
            }
        }
        mRoutineSpinner.setAdapter(mRoutinesAdapter);
        mRoutineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Swallows the first report, which is the spinner selecting position 0 (the
            // placeholder) on its own, so nothing loads before the user picks a routine.
            boolean mFirstCall = true;
            // Set once the placeholder has been removed; from then on adapter positions equal
            // `mRoutines` indices.
            boolean mFirstItemDeleted = false;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mFirstCall) {
                    mFirstCall = false;
                    return;
                }
                if (!mFirstItemDeleted) {
                    // Remove first arbitrary "Choose routine string"
                    mRoutinesAdapter.remove(getString(R.string.ChooseRoutine));
                    mRoutinesAdapter.notifyDataSetChanged();
                    mSetSpinner.setVisibility(View.VISIBLE);
                    mStatView.setVisibility(View.VISIBLE);
                    mFirstItemDeleted = true;
                    // Move selection to previous
                    adapterView.setSelection(i-1);
                }
                else {
                    // Clear Set spinner and add new suitable sets
                    mSetsAdapter.clear();
                    // Only sets with statistics are listed, so mCurrentRoutinesSets holds only those.
                    mCurrentRoutinesSets = new ArrayList<>();
                    ArrayList<String> to_adapter = new ArrayList<>();
                    // Here `i` is a direct `mRoutines` index because the placeholder is already
                    // gone.
                    for (Set set: Set.GetSetsForRoutine(mRoutines.get(i).getId())) {
                        if (ExecutionStat.DoesSetHaveStat(set)) {
                            mCurrentRoutinesSets.add(set);
                            to_adapter.add(set.GetExerciseName());
                        }
                    }
                    mSetsAdapter.addAll(to_adapter);
                    mSetsAdapter.notifyDataSetChanged();
                    if (mSetSpinner.getSelectedItemPosition() == 0) {
                        // Same selection: the set listener won't fire, so it is run here to set the
                        // new range and refresh the Stat view.
                        mSetSpinner.getOnItemSelectedListener().onItemSelected(mSetSpinner, null, 0, 0);
                    } else if (mSetSpinner.getSelectedItemPosition() > 0) {
                        // OnItemSelectedListener will invalidate Stat view itself in other case
                        mSetSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSetSpinner = (Spinner) findViewById(R.id.stat_set);
        mSetsAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_view);
        mSetSpinner.setAdapter(mSetsAdapter);
        mSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position comes from the spinner rather than `i` and indexes
                // `mCurrentRoutinesSets`, which is filled in the same order as the set adapter.
                ArrayList<ExecutionStat> exec_stats = (ArrayList<ExecutionStat>) ExecutionStat.GetStatForSet(mCurrentRoutinesSets.get(mSetSpinner.getSelectedItemPosition()));
                mLeftDateIndex = 0;
                mRightDateIndex = exec_stats.size() - 1;
                // With a single execution there is nothing to drag, so the bar is hidden, and its
                // min and max below become the same date.
                if (exec_stats.size() < 2) {
                    mStatDateBar.setVisibility(View.GONE);
                }
                else {
                    mStatDateBar.setVisibility(View.VISIBLE);
                }
                // The first and last entries are used as the bar bounds, so the list is treated as
                // date-ordered. It is not empty here because only sets with statistics are listed.
                mStatDateBar.setRangeValues(exec_stats.get(0).fDate.getTime(), exec_stats.get(exec_stats.size()-1).fDate.getTime());
                UpdateStatData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mStatDateBar = (RangeSeekBar) findViewById(R.id.stat_date_range_bar);
        // Reports values during the drag as well as on release, so the date line and chart follow
        // the thumbs live.
        mStatDateBar.setNotifyWhileDragging(true);

        mStatView = (LinearLayout) findViewById(R.id.stat_view);
        mStatChart = (LineChart) findViewById(R.id.stat_chart);
        mStatTableViaList = (ListView) findViewById(R.id.stat_table_via_table);
        mStatTableAdapter = new ArrayAdapter<>(this,R.layout.simple_spinner_view);
        mStatTableViaList.setAdapter(mStatTableAdapter);

        // Setup chart height as half of screen size
        int screen_height = getResources().getDisplayMetrics().heightPixels;
        mStatChart.setMinimumHeight(screen_height/2);

        // NeedToChange moves only its own copy of an index, so the indices stay on the first and
        // last execution, and the last one's check holds for any value on the bar: every drag
        // refreshes the date line, the chart and the table.
        mStatDateBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Long minValue, Long maxValue) {
                // Reloads the selected set's full execution list on each call so `NeedToChange`
                // can compare the values against neighbouring dates.
                ArrayList<ExecutionStat> exec_stats = (ArrayList<ExecutionStat>) ExecutionStat.GetStatForSet(mCurrentRoutinesSets.get(mSetSpinner.getSelectedItemPosition()));
                // The left result goes into a local first; the right check is then skipped
                // whenever the left one already asks for a refresh.
                boolean need_to_change = NeedToChange(mLeftDateIndex, minValue, exec_stats);
                if (need_to_change || NeedToChange(mRightDateIndex, maxValue, exec_stats)) {
                    UpdateStatData();
                }
            }

            // Returns true when value has reached the date of the execution before or after index.
            // The first position looks only to the right; the last returns true for any value up
            // to its own date.
            public boolean NeedToChange(Integer index, Long value, ArrayList<ExecutionStat> array) {
                //Every time we are shifting - we are shifting on one element right or left. It will simplify search.
                if (index == 0) {
                    // Reads `index+1`, so this path expects at least two executions, which holds
                    // while the bar is visible.
                    if (value >= array.get(index+1).fDate.getTime()) {
                        index++;
                        return true;
                    }

                }
                else {
                    // For a middle index, a value at or past either neighbour's date counts as a
                    // move.
                    if (index < array.size() - 1) {
                        if (value <= array.get(index-1).fDate.getTime()) {
                            index--;
                            return true;
                        }
                        else if ((value >= array.get(index+1).fDate.getTime())) {
                            index++;
                            return true;
                        }
                    } else {
                        if (value <= array.get(array.size()-1).fDate.getTime()) {
                            index--;
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Turns off the bar's own value text; the chosen range is shown as formatted dates in
        // `mStatTextView` instead.
        mStatDateBar.mShowLabels = false;
        mStatDateBar.mShowTextAboveThumbs = false;
    }

    /**
     * Update all data for user. This call is called every time when user selects some showed values
     */
    void UpdateStatData() {
        // Bar values are epoch milliseconds, turned into year/month/day text for the date line.
        String leftDate = GetDateFromLong(mStatDateBar.getSelectedMinValue());
        String rightDate = GetDateFromLong(mStatDateBar.getSelectedMaxValue());

        mStatTextView.setText(leftDate + " - " + rightDate);

        // Loads only the executions that fall between the bar's two selected values, so the chart
        // and table both follow the range.
        ArrayList<ExecutionStat> exec_stats = (ArrayList<ExecutionStat>) ExecutionStat.GetStatForSetBetweenDates(mCurrentRoutinesSets.get(mSetSpinner.getSelectedItemPosition()), mStatDateBar.getSelectedMinValue(), mStatDateBar.getSelectedMaxValue());

        ArrayList<Entry> maxYVals = new ArrayList<>();
        ArrayList<Entry> sumYVals = new ArrayList<>();
        ArrayList<String> xDateVals = new ArrayList<>();
        Calendar calendar;
        // Counts the blank x slots added so far. It is added to each entry's list index so every
        // point lands on the slot of its own date label.
        int xOffset = 0;
        // -1 means there is no previous execution yet, so the gap check is skipped for the first
        // one.
        long prev_date = -1;
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        for(ExecutionStat stat: exec_stats) {
            calendar = Calendar.getInstance();
            calendar.setTime(stat.fDate);
            // The formatter appends to `sb`, which is cleared after each use so that every label
            // holds exactly one date.
            formatter.format("%04d/%02d/%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            if (prev_date != -1) // This will happen only for second increment and further
            {
                //Checking, if we have some days between two exercises. If yes - we will put blank string in X axis.
                long diff = stat.fDate.getTime() - prev_date;
                // Gaps are counted in whole days. Executions 3 days apart give diff / day = 3, so
                // 2 blank labels are added and `xOffset` grows by 2. A gap of 1.5 days gives a
                // count of 0 and no blanks.
                if (diff > 24*60*60*1000) {
                    int count = (int)(diff / (24*60*60*1000)) - 1;
                    xOffset += count;
                    while (count-- > 0) {
                        xDateVals.add("");
                    }
                }
            }
            xDateVals.add(sb.toString());
            sb.delete(0, sb.length());

            // x equals the points so far plus the blanks so far. In the 3-day example the second
            // point gets x = 1 + 2 = 3, which is the slot of its label.
            maxYVals.add(new Entry(stat.fMaxWeight, maxYVals.size() + xOffset));
            sumYVals.add(new Entry(stat.fSumWeight, sumYVals.size() + xOffset));

            prev_date = stat.fDate.getTime();
        }

        LineDataSet max_set = new LineDataSet(maxYVals, getString(R.string.MaxWeight));
        // Both lines share the same smoothing, fill and circle styling and differ only in colour:
        // red for the max weight, white for the sum.
        max_set.setDrawCubic(true);
        max_set.setCubicIntensity(0.2f);
        max_set.setDrawFilled(true);
        max_set.setDrawCircles(true);
        max_set.setLineWidth(1.8f);
        max_set.setCircleRadius(4f);
        max_set.setCircleColor(Color.RED);
        max_set.setHighLightColor(Color.rgb(244, 117, 117));
        max_set.setColor(Color.RED);
        max_set.setValueTextColor(Color.WHITE);
        max_set.setFillColor(Color.RED);
        max_set.setFillAlpha(100);
        max_set.setDrawValues(false);
        max_set.setDrawHorizontalHighlightIndicator(false);
        // The filled area reaches down to y = -10 rather than to the library's default fill line.
        max_set.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10.f;
            }
        });

        LineDataSet sum_set = new LineDataSet(sumYVals, getString(R.string.SumWeight));
        sum_set.setDrawCubic(true);
        sum_set.setCubicIntensity(0.2f);
        sum_set.setDrawFilled(true);
        sum_set.setDrawCircles(true);
        sum_set.setLineWidth(1.8f);
        sum_set.setCircleRadius(4f);
        sum_set.setCircleColor(Color.WHITE);
        sum_set.setHighLightColor(Color.rgb(244, 117, 117));
        sum_set.setColor(Color.WHITE);
        sum_set.setFillColor(Color.WHITE);
        sum_set.setFillAlpha(100);
        sum_set.setValueTextColor(Color.WHITE);
        sum_set.setColor(Color.WHITE);
        sum_set.setDrawValues(false);
        sum_set.setDrawHorizontalHighlightIndicator(false);
        sum_set.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10.f;
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(sum_set);
        dataSets.add(max_set);

        // `xDateVals` supplies one label per x slot, including the blank ones for days without
        // executions.
        LineData data = new LineData(xDateVals, dataSets);

        mStatChart.getAxisRight().setDrawLabels(false);
        mStatChart.getAxisRight().setDrawAxisLine(false);
        mStatChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mStatChart.getXAxis().setDrawLabels(true);
        mStatChart.getXAxis().setLabelRotationAngle(-45);
        mStatChart.getXAxis().setTextColor(Color.WHITE);
        mStatChart.setDescription("");
        mStatChart.getAxisLeft().setTextColor(Color.WHITE);
        mStatChart.getAxisRight().setTextColor(Color.WHITE);
        mStatChart.getLegend().setTextColor(Color.WHITE);
        mStatChart.getLegend().setTextSize(12.f);

        mStatChart.setData(data);
        mStatChart.invalidate();
        // With touch off, the chart cannot be zoomed or panned; the range bar is the only way to
        // change what it shows.
        mStatChart.setTouchEnabled(false);

        mStatTableAdapter.clear();
        // Set params here for comparison
        float prevSum = 0;
        float prevMax = 0;
        // Date, then max, then sum, each weight in a field at least 8 characters wide. For values
        // that fit, the last 16 characters are the max field followed by the sum field, and the
        // spans below depend on that.
        String format = "%04d/%02d/%02d% 8.1f% 8.1f";
        calendar = Calendar.getInstance();
        for (ExecutionStat stat: exec_stats) {
            calendar.setTime(stat.fDate);
            boolean sum_is_less; boolean max_is_less;
            // A row is flagged when a value fell by at least 0.1 from the previous row. For
            // example, a previous sum of 100.0 and a current one of 99.9 is flagged, while a rise
            // or an equal value is not.
            sum_is_less = prevSum - stat.fSumWeight>=0.1f;
            max_is_less = prevMax - stat.fMaxWeight>=0.1f;
            if (sum_is_less || max_is_less) {
                SpannableStringBuilder ssb_to_insert = new SpannableStringBuilder("");
                Formatter span_formatter = new Formatter(ssb_to_insert);
                span_formatter.format(format, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), stat.fMaxWeight, stat.fSumWeight);
                // Both fields start out red. If only the max fell, the end moves back 8 so just
                // the max field is red. If only the sum fell, the start moves forward 8 so just
                // the sum field is red.
                int start_span = ssb_to_insert.length() - 16;
                int end_span   = ssb_to_insert.length();

                if (!sum_is_less) {
                    end_span = ssb_to_insert.length() - 8;
                } else if (!max_is_less) {
                    start_span = ssb_to_insert.length() - 8;
                }
                ssb_to_insert.setSpan(new ForegroundColorSpan(Color.RED), start_span, end_span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStatTableAdapter.add(ssb_to_insert);
            }
            else {
                StringBuilder sb_to_insert = new StringBuilder();
                Formatter sb_formatter = new Formatter(sb_to_insert);
                sb_formatter.format(format, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), stat.fMaxWeight, stat.fSumWeight);
                mStatTableAdapter.add(sb_to_insert);
            }
            mStatTableAdapter.notifyDataSetChanged();
            // Each row is compared with the row before it in the filtered range, not with
            // executions outside the range.
            prevSum = stat.fSumWeight;
            prevMax = stat.fMaxWeight;
        }
    }

    /**
     * Formats epoch milliseconds as year/month/day in the default time zone. The hour and minute
     * arguments have no matching specifiers, so `Formatter` ignores them.
     */
    private String GetDateFromLong(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        formatter.format("%04d/%02d/%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        return sb.toString();
    }
}
