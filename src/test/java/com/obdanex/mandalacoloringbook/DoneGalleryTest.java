/*
 * Drives the Done and Gallery screens through their real flow: a picture is opened in
 * DrawingActivity and Done saves it. The tests then check the files written to the app's folder,
 * the media scan, the wallpaper, sharing through a content URI, the moves to Gallery and Home,
 * gallery order, reopening a saved copy for editing, and the long-press menu of the gallery.
 */
package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

public class DoneGalleryTest extends Host {
    /**
     * An opaque colour painted on the cache bitmap so that a reloaded copy can be recognised by
     * one pixel.
     */
    static final int RED = 0xFFE53935;

    File folder() {
        // Saved pictures go in a folder named by the app_name string at the root of external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    /** Colours picture picNum with a fill at its centre, then Done saves it. */
    DoneActivity colourAndSave(int picNum) throws Exception {
        DrawingActivity drawing = launch(DrawingActivity.class, new Intent().putExtra("picNum", picNum));
        drawing.findViewById(R.id.doneBtn).performClick();
        // The cast expects the Done button to have started DoneActivity.
        return (DoneActivity) follow();
    }

    GalleryActivity openGallery() {
        return launch(GalleryActivity.class, new Intent());
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    @Test
    public void doneSavesUnderTheNextFreeIndexAndScansIt() throws Exception {
        colourAndSave(4);
        File first = new File(folder(), "picture_4_1.png");
        // Each save writes both the picture and a copy under saved/, both named by picture number
        // and a running index starting at 1.
        assertTrue(first.exists());
        assertTrue(new File(folder(), "saved/save_4_1.png").exists());
        assertEquals("Picture has been saved to " + first.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The toast names the absolute path, and the same path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getAbsolutePath()));
        colourAndSave(4);
        // A second save of picture 4 takes the next free index, 2, rather than overwriting index
        // 1.
        assertTrue(new File(folder(), "picture_4_2.png").exists());
        assertTrue(new File(folder(), "saved/save_4_2.png").exists());
    }

    @Test
    public void wallpaperIsSetFromThePicture() throws Exception {
        DoneActivity done = colourAndSave(1);
        click(done, R.id.wallpaperBtn);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The wallpaper is as wide as the screen, so the picture is scaled to it before being set.
        assertEquals(Utils.getScreenWidth(done), wallpaper.getWidth());
        assertEquals("Your new wallpaper has been set.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAContentUriOfTheSavedFile() throws Exception {
        DoneActivity done = colourAndSave(2);
        click(done, R.id.shareBtn);
        assertSharesFile(new File(folder(), "picture_2_1.png"));
    }

    void assertSharesFile(File file) throws Exception {
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".provider", so the file is shared through the
        // app's content provider and not as a file path.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reading the URI through the resolver yields as many bytes as the file holds, tying
            // the URI to that file.
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void doneButtonsOpenGalleryAndHome() throws Exception {
        DoneActivity done = colourAndSave(0);
        click(done, R.id.galleryBtn);
        // Gallery and Home are both started from the same Done screen, one after the other.
        assertEquals(GalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(done, R.id.homeBtn);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        done = colourAndSave(0);
        done.onBackPressed();
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        // Back also starts Home and finishes Done.
        assertTrue(done.isFinishing());
    }

    @Test
    public void backFreesThePictureWhileTheScreenMayStillDrawIt() throws Exception {
        DoneActivity done = colourAndSave(0);
        done.onBackPressed();
        View window = done.getWindow().getDecorView();
        // The window is drawn after back, as a finishing screen may still be drawn; this must not
        // fail on the freed picture.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // After the process was restored, no picture is left in memory.
        Global.doneBitmap = null;
        // Done opened from the gallery with no picture in memory must still reach Home on back.
        done = launch(DoneActivity.class, new Intent().putExtra("activity", "gallery"));
        done.onBackPressed();
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSaveThatCannotOpenItsFileSaysSoAndLeavesNothingToShare() throws Exception {
        // A plain file where the folder should be leaves the save no file to open, so it reports
        // failure.
        assertTrue(folder().createNewFile());
        DoneActivity done = colourAndSave(7);
        assertEquals("Picture could not be saved.", ShadowToast.getTextOfLatestToast());
        click(done, R.id.shareBtn);
        assertNull(nextStarted());
        // With nothing saved, share starts no activity and explains why in a toast.
        assertEquals("The picture has not been saved, so it cannot be shared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedDoneScreenSharesTheSavedFileWithoutSavingAgain() throws Exception {
        DrawingActivity drawing = launch(DrawingActivity.class, new Intent().putExtra("picNum", 9));
        drawing.findViewById(R.id.doneBtn).performClick();
        // Done is built from the intent DrawingActivity started, then recreated as on a
        // configuration change.
        ActivityController<DoneActivity> done = Robolectric.buildActivity(DoneActivity.class, nextStarted()).setup();
        done.recreate();
        click(done.get(), R.id.shareBtn);
        assertSharesFile(new File(folder(), "picture_9_1.png"));
        // Share finds picture_9_1, and no picture_9_2 exists, so recreation did not save a second
        // time.
        assertFalse(new File(folder(), "picture_9_2.png").exists());
    }

    @Test
    public void galleryListsNewestFirstOrSaysThereAreNone() throws Exception {
        openGallery();
        // An empty folder gives a toast instead of a grid with items.
        assertEquals("You don't have any pictures.", ShadowToast.getTextOfLatestToast());
        colourAndSave(5);
        colourAndSave(6);
        // picture_5_1 was saved first but is made a minute newer, so the order follows
        // modification time, newest at position 0.
        new File(folder(), "picture_5_1.png").setLastModified(System.currentTimeMillis() + 60000);
        GridView grid = openGallery().findViewById(R.id.gallery_grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(new File(folder(), "picture_5_1.png").getPath(), grid.getAdapter().getItem(0));
        assertEquals(new File(folder(), "picture_6_1.png").getPath(), grid.getAdapter().getItem(1));
    }

    @Test
    public void tapReopensASavedCopyForEditingOrShowsThePicture() throws Exception {
        DrawingActivity drawing = launch(DrawingActivity.class, new Intent().putExtra("picNum", 8));
        drawing.findViewById(R.id.doneBtn).performClick();
        // The cache bitmap is painted red before Done saves, so the editable copy written under
        // saved/ is red.
        Global.doneCacheBitmap.eraseColor(RED);
        follow();
        GridView grid = openGallery().findViewById(R.id.gallery_grid_view);
        grid.performItemClick(null, 0, 0);
        Intent edit = nextStarted();
        assertEquals(8, edit.getIntExtra("picNum", -1));
        // A tap on a picture whose saved copy exists reopens it in DrawingActivity with its number
        // and the loading flag set.
        assertTrue(edit.getBooleanExtra("isLoading", false));
        drawing = launch(DrawingActivity.class, edit);
        drawing.findViewById(R.id.doneBtn).performClick();
        // A red pixel after reloading and pressing Done shows that the saved copy, not the blank
        // picture, was loaded.
        assertEquals(RED, Global.doneCacheBitmap.getPixel(100, 100));

        // With the saved copy gone the picture can't be edited, so a tap instead shows it in Done
        // marked as coming from the gallery.
        assertTrue(new File(folder(), "saved/save_8_1.png").delete());
        grid = openGallery().findViewById(R.id.gallery_grid_view);
        grid.performItemClick(null, 0, 0);
        Intent show = nextStarted();
        assertEquals(DoneActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("gallery", show.getStringExtra("activity"));
        // The picture shown is loaded into Global.doneBitmap, 200 pixels wide here.
        assertEquals(200, Global.doneBitmap.getWidth());
    }

    /** Long-presses the first picture and picks the menu's item. */
    GalleryActivity longPressAndPick(String title) {
        GalleryActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gallery_grid_view);
        grid.getChildAt(0).performLongClick();
        idle(10);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int position = 0;
        // The item is found by its text, so the test does not depend on the menu's order.
        while (!title.equals(menu.getAdapter().getItem(position).toString())) {
            position++;
        }
        menu.performItemClick(null, position, position);
        idle(10);
        return gallery;
    }

    @Test
    public void longPressMenuViewsSharesDeletesOrCancels() throws Exception {
        colourAndSave(3);
        File picture = new File(folder(), "picture_3_1.png");
        // View finishes the gallery, opens Done and stores the chosen file's path for it.
        assertTrue(longPressAndPick("View").isFinishing());
        assertEquals(DoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(picture.getPath(), Global.gallery_picture_path);

        longPressAndPick("Share");
        assertSharesFile(picture);

        longPressAndPick("Cancel");
        // Cancel starts nothing and leaves the file in place.
        assertEquals(null, nextStarted());
        assertTrue(picture.exists());

        GalleryActivity gallery = longPressAndPick("Delete");
        assertFalse(picture.exists());
        assertFalse(new File(folder(), "saved/save_3_1.png").exists());
        // Delete removes the picture and its saved copy, and the grid is refreshed to empty.
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gallery_grid_view)).getAdapter().getCount());
    }

    @Test
    public void deleteOfAPictureAlreadyGoneSaysSo() throws Exception {
        colourAndSave(3);
        GalleryActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gallery_grid_view);
        // The file is deleted while the gallery is open, so the grid still lists it when the menu
        // is used.
        assertTrue(new File(folder(), "picture_3_1.png").delete());
        grid.getChildAt(0).performLongClick();
        idle(10);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The item at index 2 is picked by position; the expected toast is the failure of the
        // delete on a file already gone.
        menu.performItemClick(null, 2, 2);
        idle(10);
        assertEquals("Remove unsuccessful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryHomeAndBackOpenHome() {
        GalleryActivity gallery = openGallery();
        click(gallery, R.id.homeBtn);
        assertTrue(gallery.isFinishing());
        Intent home = nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home is started with FLAG_ACTIVITY_CLEAR_TASK, so the screens beneath it are cleared
        // from the task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        gallery = openGallery();
        gallery.onBackPressed();
        // Back from the gallery opens Home as well.
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }
}
