package com.welbenor.jeuler.wingymandroidnative;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.activeandroid.ActiveAndroid;
import com.welbenor.ActivitiesUI.WinGymFullMainActivity;

/**
 * Receives the reminder alarm that DifferentTools.UpdateAlarm sets: tells the user that today is a
 * training day and sets the alarm for the next routine day. It may run with no activity started,
 * so it opens the database itself.
 */
public class WingymBroadcastReceiver extends BroadcastReceiver {

    public static final int NotificationId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ActiveAndroid.initialize((Application) context.getApplicationContext());

        Intent main_intent = new Intent(context, WinGymFullMainActivity.class);
        PendingIntent content_intent = PendingIntent.getActivity(context, 0, main_intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.weight_heavy)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.TrainingDayNotification))
                .setContentIntent(content_intent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NotificationId, builder.build());

        DifferentTools.UpdateAlarm(context);
    }
}
