/*
 * Posts the reminder notification when the alarm fires. It builds a notification that opens
 * SplashActivity when tapped, choosing how to construct it by API level, and posts it under id 0.
 * It then sets notification_shown, so AlarmBootReceiver no longer re-arms the alarm.
 */
package com.obdanex.mandalacoloringbook;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlarmReceiver extends BroadcastReceiver {

    private SharedPreferences prefs;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String title;
        String content;

        prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs), Context.MODE_PRIVATE);

        // Tapping the notification launches SplashActivity through this pending intent, which has
        // request code 42 and no flags.
        final PendingIntent mContentIntent = PendingIntent.getActivity(context, 42, new Intent(context, SplashActivity.class), 0);

        // No branch uses this broadcast intent.
        Intent i = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 42,
                i, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        title = context.getString(R.string.app_name);
        content = context.getResources().getString(R.string.notification_content);
        Notification notification = null;

        // Below GINGERBREAD_MR1 the deprecated constructor is used, and the event info is filled
        // in by reflection.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            // old style
            notification = new Notification(R.drawable.icon,
                    content, System.currentTimeMillis());

            Class classes[] = null;
            Method method = null;
            try {
                classes = new Class[4];
                classes[0] = Context.class;
                classes[1] = java.lang.CharSequence.class;
                classes[2] = java.lang.CharSequence.class;
                classes[3] = PendingIntent.class;

                // Looked up by its four parameter types (Context, CharSequence, CharSequence,
                // PendingIntent). The text argument is null, so only the title and the tap intent
                // are set. Any reflection exception is caught, and the notification is still
                // posted without them.
                method = notification.getClass().getMethod("setLatestEventInfo", classes);
                method.invoke(notification, context, title, null, mContentIntent);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // The blue LED colour takes effect only together with FLAG_SHOW_LIGHTS, which is set
            // on the next line.
            notification.ledARGB = Color.BLUE;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1 && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getNotification is the older name of build and is used for the levels below
            // JELLY_BEAN_MR1.
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.icon)
                    .setVibrate(new long[]{0, 100, 300, 300})
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setLights(Color.BLUE, 3000, 3000)
                    .setContentIntent(mContentIntent)
                    .setAutoCancel(true).getNotification();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Vibration pattern: wait 0 ms, buzz 100 ms, pause 300 ms, buzz 300 ms. The LED blinks
            // blue 3000 ms on and 3000 ms off, and auto cancel removes the notification once it is
            // tapped.
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.icon)
                    .setVibrate(new long[]{0, 100, 300, 300})
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setLights(Color.BLUE, 3000, 3000)
                    .setContentIntent(mContentIntent)
                    .setAutoCancel(true).build();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so a later notify with id 0 replaces this notification rather than adding
        // a second one.
        notificationManager.notify(0, notification);

        // right here I change bool so it won't fire again notification
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification_shown", true);
        // commit writes the flag synchronously, so it is on disk before the receiver returns, and
        // AlarmBootReceiver then skips scheduling.
        editor.commit();
    }
}
