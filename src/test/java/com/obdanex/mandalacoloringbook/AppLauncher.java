package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, follows each screen it opens, and for each prints the
 * activity's class and writes a PNG of its window under target/. Run: mvn test -Dtest=AppLauncher
 */
public class AppLauncher extends Host {

    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Activity activity = launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        while (activity != null) {
            System.out.println("Screen: " + activity.getClass().getName());
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target", activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            idle(2000);
            activity = follow();
        }
    }
}
