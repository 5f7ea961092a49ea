/*
 * Launches the splash screen, which sets up Global.clickPlayer and starts the music service at
 * once. After 1500 ms the splash finishes and Home opens, which starts the service again.
 */
package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends Host {

    @Test
    public void splashOpensHomeAndEveryResumeStartsTheMusicService() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNotNull(Global.clickPlayer);
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle(1500);
        assertTrue(splash.isFinishing());
        assertTrue(follow() instanceof Home);
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A splash left with back within that time must start no activity.
        SplashActivity left = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        left.onBackPressed();
        idle(1500);
        assertNull(nextStarted());
    }
}
