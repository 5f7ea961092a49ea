/*
 * Application class that holds the app's shared state in static fields: folder names, the picture
 * resource tables, bitmaps and paths passed between screens, and the sound players. onCreate,
 * which runs before any activity, builds the folder names from the app name, reads the sound
 * setting from shared preferences, creates the four MediaPlayers and registers a lifecycle
 * callback that starts the background sound service whenever an activity resumes. onTrimMemory
 * stops that service once the UI is hidden. The static Play and Stop helpers depend on onCreate
 * having created the players.
 */
package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;

public class Global extends Application {

    public static final String BUNDLE_ACTIVITY_TAG = "activity";
    public static final String FINISHED_BUNDLE_ACTIVITY_TAG_DRAWING = "drawing";
    public static final String FINISHED_BUNDLE_ACTIVITY_TAG_GALLERY = "gallery";
    public static final String FINISHED_BUNDLE_ACTIVITY_TAG_SELECTED_IMAGE = "selected_image";

    /**
     * Private, but written through the instance setter and read through the static getter.
     */
    private static String FinishedPicturePath = "";

    public static final int ANIM_DURATION_LONG = 600;
    public static final int ANIM_DURATION_SHORT = 200;
    /**
     * Matches the 30 entries in each of picBackID and picTransID.
     */
    public static final int IMAGES_NUM_MAX = 30;

    public static boolean SupersonicIsInit = false;

    // PREFIX
    public static final String PICTURE_PREFIX = "picture_";
    public static final String PICTURE_SAVE_PREFIX = "save_";
    public static final String PHOTO_FOLDER_PICTURE_PREFIX = "Photo_";
    public static String USER_ID = "";

    /**
     * Empty until onCreate fills them in, so reading them earlier gives an empty name.
     */
    public static String PHOTO_FOLDER_NAME = "";
    public static String PHOTO_SAVE_FOLDER_NAME = "";

    public static String getGalleryPicturePath() {
        return gallery_picture_path;
    }

    /**
     * Instance setter for a static field, so the value is shared by every caller.
     */
    public void setGalleryPicturePath(String picturePath) {
        gallery_picture_path = picturePath;
    }

    public static String getFinishedPicturePath() {
        return FinishedPicturePath;
    }

    public void setFinishedPicturePath(String picturePath) {
        FinishedPicturePath = picturePath;
    }

    public static MediaPlayer clickPlayer;
    public static MediaPlayer fillPlayer;
    public static MediaPlayer strokePlayer;

    public static MediaPlayer erasePlayer;

    public static int doneSelectedPic;
    /**
     * Carries bitmaps between screens, e.g. GalleryActivity leaves the finished image in
     * doneBitmap before opening DoneActivity.
     */
    public static Bitmap doneBitmap;
    public static Bitmap savedBitmap;

    public static Bitmap doneCacheBitmap;

    public static String gallery_picture_path = "";

    /**
     * Read from SOUND_PREF once in onCreate, defaulting to true; each Play and Stop helper checks
     * it first.
     */
    public static boolean soundOn;

    // ----------MENU----------
    public static final String MUSIC_PREF = "MusicPref";
    public static final String SOUND_PREF = "SoundPref";

    private SharedPreferences prefs;

    /**
     * The same index picks the matching entry in picTransID; both hold 30 resource ids in image
     * order.
     */
    public static Integer[] picBackID = {
            R.drawable.image1_1, R.drawable.image2_1, R.drawable.image3_1, R.drawable.image4_1,
            R.drawable.image5_1, R.drawable.image6_1, R.drawable.image7_1, R.drawable.image8_1,
            R.drawable.image9_1, R.drawable.image10_1, R.drawable.image11_1, R.drawable.image12_1,
            R.drawable.image13_1, R.drawable.image14_1, R.drawable.image15_1, R.drawable.image16_1,
            R.drawable.image17_1, R.drawable.image18_1, R.drawable.image19_1, R.drawable.image20_1,
            R.drawable.image21_1, R.drawable.image22_1, R.drawable.image23_1, R.drawable.image24_1,
            R.drawable.image25_1, R.drawable.image26_1, R.drawable.image27_1, R.drawable.image28_1,
            R.drawable.image29_1, R.drawable.image30_1};

    public static Integer[] picTransID = {
            R.drawable.image1_2, R.drawable.image2_2, R.drawable.image3_2, R.drawable.image4_2,
            R.drawable.image5_2, R.drawable.image6_2, R.drawable.image7_2, R.drawable.image8_2,
            R.drawable.image9_2, R.drawable.image10_2, R.drawable.image11_2, R.drawable.image12_2,
            R.drawable.image13_2, R.drawable.image14_2, R.drawable.image15_2, R.drawable.image16_2,
            R.drawable.image17_2, R.drawable.image18_2, R.drawable.image19_2, R.drawable.image20_2,
            R.drawable.image21_2, R.drawable.image22_2, R.drawable.image23_2, R.drawable.image24_2,
            R.drawable.image25_2, R.drawable.image26_2, R.drawable.image27_2, R.drawable.image28_2,
            R.drawable.image29_2, R.drawable.image30_2};

    @Override
    public void onCreate() {
        super.onCreate();
        // The app name gives the photo folder, and the saved copies live one level below it.
        PHOTO_FOLDER_NAME = "/" + getString(R.string.app_name);
        PHOTO_SAVE_FOLDER_NAME = PHOTO_FOLDER_NAME + "/saved";
        prefs = getSharedPreferences(getString(R.string.shared_prefs), MODE_PRIVATE);
        soundOn = prefs.getBoolean(SOUND_PREF, true);

        clickPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.hint);
        // Volumes go through VolumeCorrectSet, which maps a 0-100 level onto the player's 0-1
        // range.
        clickPlayer.setVolume(VolumeCorrectSet(80), VolumeCorrectSet(80));
        fillPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.bucket);
        fillPlayer.setVolume(VolumeCorrectSet(76), VolumeCorrectSet(76));

        strokePlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.pencil);
        strokePlayer.setVolume(VolumeCorrectSet(70), VolumeCorrectSet(70));
        // Stroke and erase loop, so once started they play on until StopStrokeSound pauses them.
        strokePlayer.setLooping(true);

        erasePlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.eraser);
        erasePlayer.setVolume(VolumeCorrectSet(45), VolumeCorrectSet(45));
        erasePlayer.setLooping(true);

        registerCallbacks();
    }

    /**
     * Регистрация коллбеков
     */
    private void registerCallbacks() {
        // Each resumed activity starts the background sound service again; starting a service that
        // is already running only delivers one more start request.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Intent intent = new Intent(activity, BackgroundSoundService.class);
                startService(intent);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Pairs with onActivityResumed: hiding the UI stops the service, and the next resumed
        // activity starts it again.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            // если приложение свернуто — стопим сервис
            Intent intent = new Intent(this, BackgroundSoundService.class);
            stopService(intent);
        }
    }

    // Scales the view to scaleMax, then back to scaleMin
    public static void PlayAnimationScaleAndBack(final ImageView imageView, final float scaleMin, final float scaleMax, int duration) {
        // The end action undoes the scale once the grow-to-scaleMax animation finishes.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                imageView.animate().scaleX(scaleMin).scaleY(scaleMin);
            }
        };
        imageView.animate().scaleX(scaleMax).scaleY(scaleMax).setDuration(duration).withEndAction(run);

    }

    public static void PlayClickSound() {
        if (soundOn) {
            // Seeking to 0 while playing restarts the clip without a second start call; otherwise
            // start plays it from the beginning, also after it has completed.
            if (clickPlayer.isPlaying()) {
                clickPlayer.seekTo(0);
            } else {
                clickPlayer.start();
            }
        }
    }

    public static void PlayFillSound() {
        if (soundOn) {
            if (fillPlayer.isPlaying()) {
                fillPlayer.seekTo(0);
            } else {
                fillPlayer.start();
            }
        }
    }

    public static void PlayStrokeSound() {
        if (soundOn) {
            // start on this looping player resumes from where StopStrokeSound paused it.
            strokePlayer.start();
        }
    }

    public static void StopStrokeSound() {
        // The erase sound is paused here as well, so one call stops either drawing sound.
        if (soundOn) {
            if (strokePlayer.isPlaying()) {
                strokePlayer.pause();
            }

            if (erasePlayer.isPlaying()) {
                erasePlayer.pause();
            }
        }
    }

    public static void PlayEraseSound() {
        if (soundOn) {
            erasePlayer.start();
        }

    }

    /**
     * Logarithmic curve: volume 80 gives 1 - ln 20 / ln 100 ≈ 1 - 0.65 = 0.35, volume 45 gives
     * about 0.13 and 0 gives 0; the input must stay below 100, where the log of zero is negative
     * infinity.
     */
    public static float VolumeCorrectSet(float volume) {
        return 1 - (float) (Math.log(100 - volume) / Math.log(100));
    }

}
