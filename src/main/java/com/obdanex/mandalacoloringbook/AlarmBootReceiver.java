/*
 * Re-arms the one-time reminder alarm when a broadcast arrives. Unless the notification_shown flag
 * is set, it schedules a wake-up for AlarmReceiver at the saved notification_time, or fifteen
 * minutes from now if that time has already passed.
 */
package com.obdanex.mandalacoloringbook;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class AlarmBootReceiver extends BroadcastReceiver {

    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs), Context.MODE_PRIVATE);
        // 900000 ms = 15 × 60 × 1000, the delay used when the saved time is already in the past.
        long fifteenMinutes = 900000;

        long timeAt = prefs.getLong("notification_time", 99999999);

        // Set the alarm here.
        Log.i("Mire", " alarmbootreciever running ");

        Intent i = new Intent(context, AlarmReceiver.class);
        // Request code 42 and an intent for AlarmReceiver are the same pair AlarmReceiver itself
        // builds, so both describe one pending broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 42,
                i, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        boolean already_fired = prefs.getBoolean("notification_shown", false);

        if (!already_fired) {
            // Example: saved time 09:00 and now 09:30, so the alarm is set for 09:45 instead of
            // for a time that has passed.
            if ( timeAt < cal.getTimeInMillis()) {
                // setExact exists from KITKAT on, where plain set may be deferred; older releases
                // fire set on time.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + fifteenMinutes, pendingIntent );
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + fifteenMinutes, pendingIntent );
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeAt, pendingIntent );
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, timeAt, pendingIntent );
                }
            }
        }
    }
}
