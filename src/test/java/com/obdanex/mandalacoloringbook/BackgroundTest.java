/*
 * Checks the app's background parts: the music service's looping player follows screen off and on
 * broadcasts and the music preference, hiding the UI stops that service, the boot receiver
 * schedules the reminder alarm from stored times, and the alarm receiver posts the reminder and
 * records that it was shown.
 */
package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class BackgroundTest extends Host {

    SharedPreferences prefs() {
        // The tests write settings into this preferences file before running the service or
        // receivers, whose results depend on them.
        return app.getSharedPreferences(app.getString(R.string.shared_prefs), 0);
    }

    @Test
    public void musicLoopsWhileOnAndFollowsTheScreen() {
        // With music on by default, the service set up for the test is already playing and
        // looping.
        assertTrue(musicService.player.isPlaying());
        assertTrue(musicService.player.isLooping());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Each idle lets the sent broadcast reach the service before the player is checked.
        idle(10);
        assertFalse(musicService.player.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        assertTrue(musicService.player.isPlaying());

        // commit writes synchronously, so a service created right after reads music as off; it
        // neither starts nor resumes on screen on.
        prefs().edit().putBoolean(Global.MUSIC_PREF, false).commit();
        BackgroundSoundService silent = Robolectric.buildService(BackgroundSoundService.class).create().get();
        assertFalse(silent.player.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        assertFalse(silent.player.isPlaying());
    }

    @Test
    public void hidingTheAppStopsTheMusicService() {
        app.startService(new Intent(app, BackgroundSoundService.class));
        // The trim level sent when the UI leaves view must stop the service just started.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    ShadowAlarmManager.ScheduledAlarm boot() {
        // Runs the boot receiver directly and returns the next alarm it scheduled, or null when it
        // scheduled none.
        new AlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    @Test
    public void bootSetsTheReminderFifteenMinutesAheadOrAtTheStoredLaterTime() {
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = boot();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 900000 ms is fifteen minutes, so the trigger must lie between fifteen minutes after the
        // time taken before boot and fifteen minutes after now.
        assertTrue(alarm.getTriggerAtMs() >= before + 900000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 900000);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A stored notification_time one hour (3600000 ms) ahead is later than the default, so the
        // alarm is set exactly at it.
        long later = System.currentTimeMillis() + 3600000;
        prefs().edit().putLong("notification_time", later).commit();
        assertEquals(later, boot().getTriggerAtMs());

        prefs().edit().putBoolean("notification_shown", true).commit();
        // Once notification_shown is true, boot schedules no alarm at all.
        assertNull(boot());
    }

    @Test
    public void alarmPostsTheReminderOnce() {
        new AlarmReceiver().onReceive(app, new Intent());
        // The reminder is posted under id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.notification_content), shadowOf(notification).getContentText());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Posting also marks the reminder as shown, which stops a later boot from scheduling it
        // again.
        assertTrue(prefs().getBoolean("notification_shown", false));
    }

    @Test
    public void theOldStyleReminderSoundsVibratesAndCanBeDismissed() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 9 to take the receiver's branch for old platforms, and restored in
        // finally so later tests see the real level even if the receiver throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 9);
        try {
            new AlarmReceiver().onReceive(app, new Intent());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(0);
        // No ongoing flag means the user can dismiss it; the defaults add sound and vibration.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
    }
}
