/*
 * Shows the finished picture held in Global.doneBitmap and offers four actions: set it as
 * wallpaper, share it, open the gallery or go home. When opened from drawing for the first time,
 * it writes the picture and Global.doneCacheBitmap as PNG files under the next free index and
 * keeps the picture's path in imagePath. onSaveInstanceState carries that path across recreation,
 * and from the gallery the path comes from Global instead. Sharing needs that path, while setting
 * the wallpaper uses only Global.doneBitmap. Leaving with Back recycles the bitmap and clears the
 * global.
 */
package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class DoneActivity extends Activity {
    URL bitmapUrl;
    Bitmap b;
    Uri bitmapUri;
    Uri myUri;
    String bitmapPath,previous_activity;
    Context mContext;
    // Activity
    private String activityTag;
    private ImageView previewImageView;
    private ImageView wallpaperBtn,galleryBtn,shareBtn,homeBtn;
    private SharedPreferences prefs;
    private int selectedPic;
    private String imagePath;
    /**
     * Resting scale of the four buttons; each click handler passes it and 1 to the shared scale
     * animation.
     */
    private float minScaleBtn = 0.95f;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);
        mContext = this;
        Initialize(savedInstanceState);
        Intent intent = getIntent();
        previous_activity = intent.getStringExtra("activity");
        bitmapPath = "";
        // From the gallery, the gallery path is preferred and the finished path is the fallback.
        // From "selected_image" the finished path is used, and any other tag leaves bitmapPath
        // empty.
        if (previous_activity.equals("gallery")){
            if (Global.getGalleryPicturePath() != null) {
                bitmapPath = Global.getGalleryPicturePath();
            } else{
                bitmapPath = Global.getFinishedPicturePath();
            }
        }else if (previous_activity.equals("selected_image")) {
            bitmapPath = Global.getFinishedPicturePath();
        }
        try {
            // An empty or scheme-less path makes URL throw; the exception is only printed and
            // bitmapUri stays null.
            bitmapUrl = new URL(bitmapPath);
            try {
                bitmapUri = Uri.parse(bitmapUrl.toURI().toString());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        previewImageView =(ImageView)findViewById(R.id.previewImage);
        wallpaperBtn = (ImageView)findViewById(R.id.wallpaperBtn);
        galleryBtn = (ImageView)findViewById(R.id.galleryBtn);
        shareBtn = (ImageView)findViewById(R.id.shareBtn);
        homeBtn = (ImageView)findViewById(R.id.homeBtn);

        // The preview shows the shared bitmap itself, so the bitmap must not be recycled while
        // this screen is visible.
        previewImageView.setImageBitmap(Global.doneBitmap);

        // All four buttons start slightly shrunk at minScaleBtn.
        wallpaperBtn.animate().scaleX(minScaleBtn).scaleY(minScaleBtn);
        galleryBtn.animate().scaleX(minScaleBtn).scaleY(minScaleBtn);
        shareBtn.animate().scaleX(minScaleBtn).scaleY(minScaleBtn);
        homeBtn.animate().scaleX(minScaleBtn).scaleY(minScaleBtn);

        wallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                Global.PlayAnimationScaleAndBack(wallpaperBtn,minScaleBtn,1.f,Global.ANIM_DURATION_SHORT);
                setWallpaper();
            }
        });
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayAnimationScaleAndBack(galleryBtn,minScaleBtn,1.f,Global.ANIM_DURATION_SHORT);
                Global.PlayClickSound();
                Intent intentDone = new Intent(DoneActivity.this, GalleryActivity.class);
                startActivity(intentDone);
                // finish removes this screen, so Back from the gallery does not return here.
                finish();
            }
        });
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayAnimationScaleAndBack(homeBtn,minScaleBtn,1.f,Global.ANIM_DURATION_SHORT);
                Global.PlayClickSound();
                Intent intentHome= new Intent(DoneActivity.this, Home.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With CLEAR_TOP, an existing Home in the task is brought forward and the
                // activities above it are removed.
                startActivity(intentHome);
                finish();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayAnimationScaleAndBack(shareBtn,minScaleBtn,1.f,Global.ANIM_DURATION_SHORT);
                Global.PlayClickSound();
                shareImage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // do something on back.
        Global.PlayClickSound();

        //Free Memory
        previewImageView.setImageBitmap(null);
        // The view was cleared first so it never draws a recycled bitmap; after recycle the pixels
        // are gone and the bitmap cannot be drawn.
        if (Global.doneBitmap != null) {
            Global.doneBitmap.recycle();
        }
        // Set to null so later readers of Global.doneBitmap see that no finished picture is held.
        Global.doneBitmap = null;

        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();
    }

    private void Initialize(Bundle savedInstanceState){
        // The tag comes from the saved state on recreation and from the intent otherwise; the
        // picture is saved only for "drawing", and only on the first creation.
        activityTag = getBundleTag(savedInstanceState);

        // selectedPic becomes part of the file names chosen in savebitmap.
        selectedPic = Global.doneSelectedPic;

        if(activityTag!=null&&activityTag.equals("drawing")) {
            // On recreation the path saved in onSaveInstanceState is reused, so the picture is not
            // written again as a new file.
            if(savedInstanceState!=null) {
                imagePath = savedInstanceState.getString("imagePath");
            } else if(isExternalStorageWritable()) {
                savebitmap();
            }
            else {
                Toast.makeText(DoneActivity.this,"You have no external storage, cannot save image",Toast.LENGTH_LONG).show();
            }
        }
        if(activityTag!=null&&activityTag.equals("gallery")) {
            // Nothing is written when coming from the gallery; sharing then uses the gallery
            // picture's path.
            imagePath = Global.gallery_picture_path;
        }

        prefs = getSharedPreferences(getString(R.string.shared_prefs), MODE_PRIVATE);
    }

    private void shareImage(){
        if (imagePath == null) {
            Toast.makeText(this,"The picture has not been saved, so it cannot be shared.",Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is made into a file URI and back into a File only to hand FileProvider a File.
        Uri uri = Uri.parse("file://"+imagePath);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // getUriForFile needs a provider with the authority "<package>.provider" declared in the
        // manifest, and the file must lie under a path that provider is configured for. Otherwise
        // it throws IllegalArgumentException.
        File file = new File(uri.getPath());
        // Share through a content URI instead of exposing the file path
        Uri uri1 = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName()
                        + ".provider", file);
        // The content URI goes both in the data and in EXTRA_STREAM, which is where ACTION_SEND
        // receivers look for the image.
        shareIntent.setDataAndType(uri1,"image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri1);
        startActivity(shareIntent);
    }

    private void setWallpaper(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        // The height is always 1.666 times the screen width, whatever the real screen height. For
        // a 1080-pixel-wide screen it is (int)(1080 × 1.666) = 1799, so the bitmap is 1080 × 1799.
        int screenHeight = (int)(displaymetrics.widthPixels*1.666f);
        // Global.doneBitmap must be non-null and not recycled here; filtering smooths the scaled
        // result.
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(Global.doneBitmap,screenWidth,screenHeight,true);
        applyWallpaper(scaleBitmap);
    }

    private void applyWallpaper(Bitmap bitmap){
        WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
        // Create a new bitmap with the required width and height,
        // filled with the picture's corner color, and center the picture on it
        if(wpm.getDesiredMinimumWidth() > 0 && wpm.getDesiredMinimumHeight() > 0)
        {
            Bitmap bitmapNew = createNewBitmap(wpm.getDesiredMinimumWidth(),wpm.getDesiredMinimumHeight());
                //This will make the color fill with background
                    int col = bitmap.getPixel(1,1);
                // The fill colour is the pixel at (1,1), so the picture must be at least 2 pixels
                // wide and high. That colour covers the area around the centred picture.
                bitmapNew.eraseColor(col);

            bitmapNew = overlayIntoCentre(bitmapNew,bitmap);
            try {
                wpm.setBitmap(bitmapNew);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this,"Your wallpaper could not be set.",Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            // When either desired dimension is zero or less, the scaled picture is set as it is.
            try {
                wpm.setBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this,"Your wallpaper could not be set.",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached only when setBitmap succeeded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DoneActivity.this,"Your new wallpaper has been set.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Draws bmp1 at its origin and bmp2 centred over it on a new bitmap with bmp1's size and
     * config, using integer halves. On a 1440 × 2560 base, a 1080 × 1799 picture lands at (720 −
     * 540, 1280 − 899) = (180, 381). A larger bmp2 gets negative offsets and is cropped on every
     * side.
     */
    public static Bitmap overlayIntoCentre(Bitmap bmp1, Bitmap bmp2)
    {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1
                .getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, bmp1.getWidth()/2 - bmp2.getWidth()/2, bmp1.getHeight()/2 - bmp2.getHeight()/2, null);
        return bmOverlay;
    }
    /**
     * ARGB_8888 keeps alpha and 8 bits per channel, so the base can hold any colour read from the
     * picture.
     */
    public static Bitmap createNewBitmap(int width, int height)
    {
        return Bitmap.createBitmap(width,
                height,
                Bitmap.Config.ARGB_8888);
    }


    // Method to store photo in android gallery
    private void saveImage(final Bitmap bitmap, final String name) throws IOException {
        final String folderName = Global.PHOTO_FOLDER_NAME;
        OutputStream fos;
        // From Android Q the image goes through MediaStore as a PNG row called name under
        // DCIM/<folder>. Before Q it is written straight to name.png in the public DCIM folder,
        // whose subfolder is created here if needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            final ContentResolver resolver = mContext.getContentResolver();
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folderName);
            final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
        } else {
            final String imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString() + File.separator + folderName;
            final File fileDir = new File(imagesDir);
            if (!fileDir.exists()) fileDir.mkdir();
            final File file = new File(imagesDir, name+".png");
            fos = new FileOutputStream(file);
        }
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
    }

    // Saves the finished picture and its cache copy under the next free index
    private void savebitmap() {
        String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ Global.PHOTO_FOLDER_NAME;
        File testDirectory = new File(photoPath);

        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ Global.PHOTO_SAVE_FOLDER_NAME;
        File cacheDirectory = new File(cachePath);

        // mkdirs also creates any missing parent directories.
        if (!testDirectory.exists()) {
            testDirectory.mkdirs();
        }

        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }

        File imageFile = new File(testDirectory,"picture_"+selectedPic+"_1"+".png");
        File saveFile = new File(cacheDirectory,"save_"+selectedPic+"_1"+".png");

        // Only picture files are checked, and the cache file takes the same index. For example, if
        // picture_5_1 and picture_5_2 exist, the loop tries 2, then 3, and stops at
        // picture_5_3.png with save_5_3.png.
        int count=2;
        while (imageFile.exists()) {
            imageFile = new File(testDirectory,"picture_"+selectedPic+"_"+String.valueOf(count)+".png");
            saveFile = new File(cacheDirectory,"save_"+selectedPic+"_"+String.valueOf(count)+".png");
            count++;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileOutputStream fCacheOut = null;
        try {
            fCacheOut = new FileOutputStream(saveFile);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null || fCacheOut == null) {
            // Nothing is kept when either file cannot be opened, and imagePath stays unset.
            imageFile.delete();
            Toast.makeText(this,"Picture could not be saved.",Toast.LENGTH_LONG).show();
            return;
        }

        // Both global bitmaps must be non-null here: the finished picture goes to the picture
        // folder and the cache bitmap to the save folder.
        Global.doneBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        Global.doneCacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fCacheOut);
        try {
            fOut.close();
            fCacheOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // imagePath is set only after both files were opened and written, so shareImage can tell
        // whether a save happened.
        imagePath = imageFile.getAbsolutePath();
        Toast.makeText(this,"Picture has been saved to "+imagePath,Toast.LENGTH_LONG).show();
        // Asks the media scanner to index the new file so it appears in gallery apps.
        MediaScannerConnection.scanFile(this, new String[]{imagePath}, null, null);
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only media return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // Gets the "activity" tag from the saved state or the intent extras
    private String getBundleTag(Bundle savedInstanceState) {
        String activity;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                activity = null;
            } else {
                activity = extras.getString("activity");
            }
        } else {
            // Read back as a Serializable to match putSerializable in onSaveInstanceState.
            activity = (String) savedInstanceState.getSerializable("activity");
        }
        return activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back when the activity is recreated: "activity" by getBundleTag and
        // "imagePath" by Initialize.
        outState.putSerializable("activity", activityTag);
        outState.putString("imagePath", imagePath);
    }
}
