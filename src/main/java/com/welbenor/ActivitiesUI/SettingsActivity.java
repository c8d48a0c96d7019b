/*
 * Settings screen that keeps app-wide preferences through DifferentTools. These cover the default
 * routine and set rest times, whether the daily alarm is on, and its time as minutes since
 * midnight. The alarm time is picked in a TimePickerDialog whose result this activity handles
 * itself. The screen also wipes execution statistics after a confirmation and opens the routine
 * shop. A BillingProcessor is created only when the billing service is present; it buys the
 * "premium" product, which turns on the no-ads flag, and it is released in onDestroy.
 */
package com.welbenor.ActivitiesUI;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.ExpandAnimation;
import com.welbenor.jeuler.wingymandroidnative.NumberInputWatcher;
import com.welbenor.jeuler.wingymandroidnative.ReduceAnimation;
import com.welbenor.wingym.R;
import com.flurry.android.FlurryAgent;

import java.util.Formatter;

public class SettingsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler, TimePickerDialog.OnTimeSetListener
{
    EditText mRoutineRestView;
    EditText mSetRestView;
    TimePicker mAlarmTimeView;
    /**
     * Stays null when the billing service is not available on the device.
     */
    BillingProcessor mBp;
    CheckBox mAlarmCheckbox;
    TextView mAlarmTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mRoutineRestView = (EditText)findViewById(R.id.default_routine_rest_time_value);
        mRoutineRestView.setText(String.valueOf(DifferentTools.loadRoutineRestTime(this)));
        // The watcher is attached as a focus-change listener; its SaveData override writes the
        // value through DifferentTools.
        RoutineRestWatcher rr_watcher = new RoutineRestWatcher();
        mRoutineRestView.setOnFocusChangeListener(rr_watcher);

        mSetRestView = (EditText)findViewById(R.id.default_set_rest_time_value);
        mSetRestView.setText(String.valueOf(DifferentTools.loadSetRestTime(this)));
        SetRestWatcher sr_watcher = new SetRestWatcher();
        mSetRestView.setOnFocusChangeListener(sr_watcher);

        mAlarmTextView = (TextView)findViewById(R.id.alarm_textview);
        // Stored as minutes since midnight: 450 gives 450 / 60 = 7 and 450 % 60 = 30, shown as
        // 07:30.
        int alarm_time_min = DifferentTools.LoadAlarmDayTime(this);

        SetAlarmTimeText(alarm_time_min / 60, alarm_time_min % 60);

        mAlarmCheckbox = (CheckBox)findViewById(R.id.alarm_checkbox);
        mAlarmCheckbox.setChecked(DifferentTools.LoadTurnOnAlarms(this));

        // The starting visibility is set without animation; later toggles animate in
        // onAlarmCheckBoxClick.
        if(mAlarmCheckbox.isChecked())
        {
            findViewById(R.id.alarm_time_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.alarm_time_button).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.alarm_time_layout).setVisibility(View.GONE);
            findViewById(R.id.alarm_time_button).setVisibility(View.GONE);
        }

        String google_play_public_key = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        boolean isAvailable = BillingProcessor.isIabServiceAvailable(this);

        if(isAvailable)
            mBp = new BillingProcessor(this, google_play_public_key, this);
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        // The ads button is hidden once the no-ads flag is true. It is checked on every resume so
        // the screen picks up a purchase made meanwhile.
        if(!(DifferentTools.LoadNoAdData(this) == false))
        {
            findViewById(R.id.turn_off_ads_button).setVisibility(View.GONE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // BillingProcessor gets the first chance at the result, and only results it does not
        // handle go to the base class.
        if(!mBp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        // Only the "premium" product id sets the no-ads flag.
        if("premium".equals(productId))
            DifferentTools.SaveNoAdData(this,true);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {

    }

    @Override
    public void onBillingInitialized()
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBp != null)
            mBp.release();
    }

    public void onStatExDeleteClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.MessageOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Statistics are flushed only from the OK button; cancel just closes the dialog.
                ExecutionStat.FlushStatistics();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setMessage(R.string.AreYouSure).setTitle(R.string.ApplicationTitle);
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onSetAlarmClick(View view)
    {
        int alarm_time_min = DifferentTools.LoadAlarmDayTime(this);

        // The picker opens at the saved time, and true selects the 24-hour view.
        TimePickerDialog tpDiag = new TimePickerDialog(this, this, alarm_time_min / 60, alarm_time_min % 60, true);
        tpDiag.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // The time is stored as minutes since midnight, so 21:05 gives 21 * 60 + 5 = 1265. It is
        // saved before UpdateAlarm runs.
        DifferentTools.SaveAlarmTime(this, hourOfDay * 60 + minute);
        DifferentTools.UpdateAlarm(this);
        SetAlarmTimeText(hourOfDay, minute);
    }

    void SetAlarmTimeText(int hourOfDay, int minute)
    {
        // Zero-padded 24-hour text, so hour 7 and minute 5 show as 07:05.
        Formatter formatter = new Formatter();
        String formattedDate = formatter.format("%02d:%02d", hourOfDay, minute).toString();
        mAlarmTextView.setText(formattedDate);
    }

    public void onAlarmCheckBoxClick(View view)
    {
        CheckBox box = (CheckBox)view;
        FlurryAgent.logEvent("AlarmsClicked");
        // In a click handler isChecked already holds the new state. Unchecking saves the flag off,
        // cancels the alarm and collapses the time views; checking saves it on, updates the alarm
        // and expands them.
        if (!box.isChecked())
        {
            DifferentTools.SaveTurnOnAlarms(this, false);
            DifferentTools.CancelAlarm(this);
            findViewById(R.id.alarm_time_layout).startAnimation(new ReduceAnimation(findViewById(R.id.alarm_time_layout)));
            findViewById(R.id.alarm_time_button).startAnimation(new ReduceAnimation(findViewById(R.id.alarm_time_button)));
        }
        else
        {
            DifferentTools.SaveTurnOnAlarms(this, true);
            DifferentTools.UpdateAlarm(this);
            findViewById(R.id.alarm_time_layout).startAnimation(new ExpandAnimation(findViewById(R.id.alarm_time_layout)));
            findViewById(R.id.alarm_time_button).startAnimation(new ExpandAnimation(findViewById(R.id.alarm_time_button)));
        }
    }

    public void onTurnOffAdsClick(View v)
    {
        // The purchase starts only when the billing service is available.
        if (BillingProcessor.isIabServiceAvailable(this))
            mBp.purchase(this, "premium");

        // The event is logged on every tap, whether or not a purchase started.
        FlurryAgent.logEvent("Paying for No-Ads");
    }

    public void onShopClick(View v)
    {
        Intent intent = new Intent(this, RoutineShopActivity.class);
        startActivity(intent);
    }


    /**
     * Saves the set rest field as an integer through DifferentTools.saveSetRestTime.
     */
    class SetRestWatcher extends NumberInputWatcher
    {
        @Override
        protected void SaveData(EditText edit_text, String string_value)
        {
            DifferentTools.saveSetRestTime(SettingsActivity.this, Integer.valueOf(string_value));
        }
    }


    /**
     * Saves the routine rest field as an integer through DifferentTools.saveRoutineRestTime.
     */
    class RoutineRestWatcher extends NumberInputWatcher
    {
        @Override
        protected void SaveData(EditText edit_text, String string_value)
        {
            DifferentTools.saveRoutineRestTime(SettingsActivity.this, Integer.valueOf(string_value));
        }
    }
}
