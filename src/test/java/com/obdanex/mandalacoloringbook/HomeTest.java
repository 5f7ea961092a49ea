/*
 * Tests the Home screen and the screens it leads to. Each helper click first asserts the button is
 * wholly on screen, then idles. A test either reads the next started intent or follows it into a
 * launched activity. The tests cover choosing a picture and the blank canvas, the storage
 * permission refusal flow, about and gallery, sharing, store links, sound and music toggles, and
 * the exit popup.
 */
package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;

import com.aldupport.permission.PermissoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends Host {
    /**
     * Index 0, the write permission, is the one given a rationale in refuse.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    Home home;

    void openHome() {
        home = launch(Home.class, new Intent());
    }

    /**
     * The screen check makes the test fail on a button a finger could not reach, before clicking
     * it.
     */
    void click(Activity activity, int id) {
        assertWhollyOnScreen(activity.findViewById(id));
        activity.findViewById(id).performClick();
        idle(10);
    }

    /**
     * Expects an activity to have been started: with none, nextStarted gives null and this throws.
     */
    String nextClass() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void choosePictureOpensTheGridAndATapOpensThatPicture() throws Exception {
        openHome();
        click(home, R.id.selectPicBtn);
        assertTrue(home.isFinishing());
        // Choosing a picture finishes Home and starts SelectPicture.
        SelectPicture select = (SelectPicture) follow();
        GridView grid = select.findViewById(R.id.select_grid_view);
        assertEquals(30, grid.getAdapter().getCount());
        // Tapping grid position 7 must open the drawing for picture 7.
        grid.performItemClick(null, 7, 7);
        DrawingActivity drawing = (DrawingActivity) follow();
        assertEquals(7, drawing.getIntent().getIntExtra("picNum", -1));

        select = launch(SelectPicture.class, new Intent());
        // Back from the grid must return to Home.
        select.onBackPressed();
        assertTrue(select.isFinishing());
        assertEquals(Home.class.getName(), nextClass());
    }

    @Test
    public void createYourOwnOpensTheBlankCanvas() throws Exception {
        openHome();
        click(home, R.id.createOwnBtn);
        DrawingActivity drawing = (DrawingActivity) follow();
        // The blank canvas is opened as picture 999, and its done bitmap is white at (100, 100).
        assertEquals(999, drawing.getIntent().getIntExtra("picNum", -1));
        drawing.findViewById(R.id.doneBtn).performClick();
        assertEquals(0xFFFFFFFF, Global.doneBitmap.getPixel(100, 100));
    }

    /** Android's answer to the permission request: refused, with or without a rationale. */
    void refuse(boolean rationale) throws Exception {
        // Sets whether Android would show a rationale, follows into PermissoActivity and checks
        // that it asked Android for permissions. It then reports both permissions denied.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], rationale);
        PermissoActivity asker = (PermissoActivity) follow();
        // Reading the request intent also takes it off the queue, so later nextStarted calls see
        // only what comes after.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        asker.onRequestPermissionsResult(42, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(10);
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(10);
    }

    @Test
    public void refusedPermissionsExplainRetryOrSendToSettings() throws Exception {
        // The permissions are denied before Home opens, so the button leads into the permission
        // flow.
        shadowOf(app).denyPermissions(STORAGE);
        openHome();
        click(home, R.id.selectPicBtn);
        refuse(true);
        // With a rationale, the app explains itself, and the message must name the write
        // permission.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("WRITE EXTERNAL STORAGE"));
        // The positive answer asks again, and that request is refused again.
        press(DialogInterface.BUTTON_POSITIVE);
        refuse(true);
        // Two negative answers end in the app details settings for this package.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        click(home, R.id.createOwnBtn);
        // Without a rationale, a refusal goes straight to settings and Home stays open.
        refuse(false);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        assertFalse(home.isFinishing());
    }

    @Test
    public void galleryAndAboutButtonsOpenThoseScreens() {
        openHome();
        click(home, R.id.aboutBtn);
        assertEquals(About.class.getName(), nextClass());
        click(home, R.id.galleryBtn);
        assertEquals(GalleryActivity.class.getName(), nextClass());
    }

    @Test
    public void shareSendsTheAppsTitleAndBody() {
        openHome();
        click(home, R.id.shareBtn);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.share_body), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() {
        openHome();
        // Both buttons must open the store's details page for this package.
        for (int id : new int[]{R.id.rateBtn, R.id.moreAppsBtn}) {
            click(home, id);
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        }
    }

    @Test
    public void soundSettingsFlipSoundAndMusic() {
        openHome();
        SharedPreferences prefs = home.getSharedPreferences(home.getString(R.string.shared_prefs), 0);
        // Host binds the music service, so Home starts its player on launch.
        assertTrue(musicService.player.isPlaying());
        click(home, R.id.sound_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView sound = dialog.findViewById(R.id.toggleSound);
        ImageView music = dialog.findViewById(R.id.toggleMusic);
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

        sound.performClick();
        // Defaults to true, so false proves the preference was written.
        assertFalse(prefs.getBoolean(Global.SOUND_PREF, true));
        assertFalse(Global.soundOn);
        assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // The click player is paused first, so isPlaying shows only whether PlayClickSound started
        // it.
        Global.clickPlayer.pause(); // as when the last click sound has ended
        Global.PlayClickSound();
        assertFalse(Global.clickPlayer.isPlaying());
        sound.performClick();
        Global.PlayClickSound();
        assertTrue(Global.clickPlayer.isPlaying());

        music.performClick();
        assertFalse(musicService.player.isPlaying());
        assertFalse(prefs.getBoolean(Global.MUSIC_PREF, true));
        assertEquals(R.drawable.music_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        music.performClick();
        assertTrue(musicService.player.isPlaying());
        // Defaults to false, so true proves the stored value.
        assertTrue(prefs.getBoolean(Global.MUSIC_PREF, false));
    }

    @Test
    public void backShowsOneExitPopupHoweverTheLastClosedAndYesCloses() {
        openHome();
        // The popup is closed three ways: its negative button, the view named viwe_for_dismis_u,
        // and the back key.
        int[] closers = {R.id.button_negative, R.id.viwe_for_dismis_u, 0}; // 0: the back key
        for (int i = 0; i < closers.length; i++) {
            home.onBackPressed();
            idle(600);
            // The shown dialogs accumulate across rounds, so a count of i + 1 means each back
            // press showed exactly one new popup.
            assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
            Dialog popup = ShadowDialog.getLatestDialog();
            if (closers[i] == 0) {
                popup.onBackPressed();
            } else {
                popup.findViewById(closers[i]).performClick();
            }
            idle(10);
            assertFalse(popup.isShowing());
        }
        assertFalse(home.isFinishing());
        // After three closings, a fourth back press still shows the popup, and its positive button
        // finishes Home.
        home.onBackPressed();
        idle(600);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertTrue(home.isFinishing());
    }
}
