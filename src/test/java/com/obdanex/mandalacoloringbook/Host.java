package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The host's part, as a device does it: media the players can open, storage mounted, the
 * permissions granted and the music service bound. The application is created after the media,
 * so Global finds its sounds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class Host {
    protected Application app;
    protected BackgroundSoundService musicService;

    @Before
    public void setUpHost() throws ReflectiveOperationException {
        // FileProvider keeps its roots in a static cache, but the host gives each test a new
        // storage folder, where a device keeps one.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Ten minutes, which no run reaches: each loop of a looping player doubles its pending events.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Android creates the service on the first bind and hands its binder to the caller.
        musicService = Robolectric.buildService(BackgroundSoundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundSoundService.class), musicService.onBind(null));
    }

    /** Starts an activity as Android does: created, started, resumed, laid out and focused. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    /** The intent of the activity the app asked for last, or null. */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity the app asked for, as Android would; null when it asked for none. */
    Activity follow() throws ClassNotFoundException {
        Intent next = nextStarted();
        if (next == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** A touch event now with one finger per (x, y) pair. */
    static MotionEvent event(long downTime, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Fails unless the whole view is on the screen, where a finger can reach all of it. */
    static void assertWhollyOnScreen(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
                && shown.height() == view.getHeight());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
