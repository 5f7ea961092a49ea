/*
 * Plays one looping background track while the service exists. At creation it starts playing only
 * when the "MusicPref" preference is true or absent. A receiver registered in onCreate pauses the
 * track when the screen turns off and restarts it when the screen turns on, but only while that
 * preference is true. onDestroy unregisters the receiver. Clients in the same process bind through
 * LocalBinder to reach the instance and call toggleMusic.
 */
package com.obdanex.mandalacoloringbook;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class BackgroundSoundService extends Service {
    MediaPlayer player;
    private static final String TAG = null;
    BroadcastReceiver screenOffReceiver;
    SharedPreferences prefs;

    private final IBinder mBinder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        BackgroundSoundService getService() {
            return BackgroundSoundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.background);
        player.setLooping(true); // Set looping
        float maxVolume = 68.0f;
        // The same corrected value goes to both the left and right channels.
        player.setVolume(Global.VolumeCorrectSet(maxVolume),Global.VolumeCorrectSet(maxVolume));


        prefs = getSharedPreferences(getString(R.string.shared_prefs), MODE_PRIVATE);
        boolean on = prefs.getBoolean("MusicPref", true);
        if (on) {
            player.start();
        }

        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The preference is reread on every broadcast, so a change takes effect at the
                // next screen event without restarting the service.
                boolean on = prefs.getBoolean("MusicPref", true);

                if (on) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        player.pause();
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        player.start();
                    }
                }
            }

        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOffReceiver, filter);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and rereads the preference.
        return START_STICKY;
    }

    public void onLowMemory () {
    }

    /**
     * Flips the player directly and leaves "MusicPref" unchanged, so a later screen-on event still
     * restarts a paused track while the preference is true.
     */
    public void toggleMusic() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
        unregisterReceiver(screenOffReceiver);
    }


}
