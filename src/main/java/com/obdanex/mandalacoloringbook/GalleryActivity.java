/*
 * Shows the user's finished pictures from a folder on external storage as a grid, newest first,
 * and sends each pick to the drawing screen or the finished-picture screen. onCreate reads the
 * folder into pathArray, sorts it and binds it to the grid through AdapterGridGallery. Grid
 * positions index straight into pathArray, so the list and the adapter must change together, as
 * the Delete path does. A long press opens a menu to view, share or delete, and leaving goes
 * through an interstitial ad before Home. Bitmaps and paths reach the next screen mostly through
 * static fields on Global, and the sound service is bound from onStart to onStop.
 */
package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.stenasoft.ads.InterstitialAdsListener;
import com.stenasoft.ads.manager.AdsManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryActivity extends Activity {

    File imageDir;
    /**
     * Raw listing of imageDir; entries that are not plain files are filtered out before anything
     * reaches pathArray.
     */
    File[] mediaFiles;
    /**
     * Absolute picture paths in grid order; a grid position is used directly as an index here, so
     * every removal must be followed by giving the grid an adapter over the updated list.
     */
    ArrayList<String> pathArray = new ArrayList<>();
    /**
     * Static, so it outlives this activity instance; it is assigned only when the folder listing
     * succeeds.
     */
    static GridView gridView;
    String previous_activity;
    private Context mContext;
    AdapterGridGallery adapter;
    /**
     * Starts false in onCreate and is set after any Delete attempt, whether or not the file was
     * removed.
     */
    boolean isDeleted;

    private ImageView homeBtn ;

    AdRequest adRequest;

    AdView adView;

    boolean musicOn;

    BackgroundSoundService mService;

    Global mGlobal;

    private ServiceConnection mConnection;

    /**
     * Tracks whether mService can be used; cleared on disconnect and again in onStop.
     */
    boolean mBound = false;

    private SharedPreferences prefs;

    boolean isNeedToShowAds = true;


    /**
     * Registers the IronSource interstitial listener, where only two callbacks act: closing the ad
     * sends the user to Home and finishes this screen, and a load failure is only logged. onCreate
     * calls this after init and loadInterstitial.
     */
    private void loadIronSourceEntranceInterstitials() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError e) {
                Log.d("IronSource", e.getErrorMessage() + "  " + e.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdClosed() {
                isNeedToShowAds = true;
                Intent intent2 = new Intent(GalleryActivity.this, Home.class);
                startActivity(intent2);
                finish();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {


            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError e) {

            }

            @Override
            public void onInterstitialAdClicked() {



            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes must come before setContentView further down, because
        // requestWindowFeature throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // NO TITLEBAR
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // PHOTO_FOLDER_NAME is filled in Global.onCreate, which runs before any activity, so the
        // folder path is complete by this point.
        imageDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + Global.PHOTO_FOLDER_NAME);
        mContext = this;
        isDeleted = false;

        // The cast holds only while Global is the application class.
        mGlobal = ((Global) getApplicationContext());
        mConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // We've bound to the sound service, cast the IBinder and get the service instance
                BackgroundSoundService.LocalBinder binder = (BackgroundSoundService.LocalBinder) service;
                mService = binder.getService();
                // mBound becomes true only here.
                mBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBound = false;
            }
        };


        previous_activity = getIntent().getStringExtra(Global.BUNDLE_ACTIVITY_TAG);
        setContentView(R.layout.activity_gallery);

        // IronSource must be initialised with the app key before loadInterstitial starts fetching
        // an ad.
        IronSource.init(this, getResources().getString(R.string.IronSource_app_key));
        IronSource.loadInterstitial();

        loadIronSourceEntranceInterstitials();


        adView = (AdView) findViewById(R.id.activity_gallery_adview);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                // When no banner ad could be loaded, the banner view is removed from the main
                // layout.
                RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.activity_gallery_main_linear_layout);
                mainRelativeLayout.removeView(adView);
                super.onAdFailedToLoad(i);
            }
        });

        homeBtn = (ImageView)findViewById(R.id.homeBtn);

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.PlayClickSound();
                onBackClick();
            }
        });
        // Only list pictures when the folder exists and can be read

        if (imageDir.exists() && imageDir.list() != null) {
            mediaFiles = imageDir.listFiles();

            // Subfolders, such as the saved-copies folder that Global places under this one, are
            // skipped because only plain files are kept.
            for (File file : mediaFiles) {
                if (file.isFile()) {
                    pathArray.add(file.getPath());
                }
            }

            // Newest pictures first
            Collections.sort(pathArray, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // lastModified gives 0 for a file that has gone missing, so such an entry
                    // sorts to the end; equal times keep their listing order because the sort is
                    // stable.
                    long k = new File(o1).lastModified();
                    long l = new File(o2).lastModified();
                    if (k > l) {
                        return -1;
                    } else if (k < l) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            gridView = (GridView) findViewById(R.id.gallery_grid_view);
            adapter = new AdapterGridGallery(pathArray, mContext);
            gridView.setAdapter(adapter);

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fly_in_from_center);
            gridView.setAnimation(animation);
            animation.start();

            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                    // Maps the finished picture to its editable saved
                                                    // copy by replacing every "picture" in the whole
                                                    // path with "saved/save", e.g. .../picture_7_123.png
                                                    // becomes .../saved/save_7_123.png.
                                                    String newPic = pathArray.get(i).replace("picture", "saved/save");


                                                    File file = new File(newPic);

                                                    if (file.exists()) {

                                                        // The picture number is the second-to-last part
                                                        // between underscores, e.g. ".../picture_7_123.png"
                                                        // splits into [..., "7", "123.png"], giving 7; a
                                                        // name with fewer parts or a non-numeric part throws
                                                        // here.
                                                        String[] array = pathArray.get(i).split("_");
                                                        int piccount = Integer.parseInt(array[array.length - 2]);

                                                        BitmapFactory.Options opt = new BitmapFactory.Options();
                                                        // Decoded at full ARGB_8888 quality and handed on
                                                        // through Global.savedBitmap, with picNum and
                                                        // isLoading sent as extras.
                                                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                        Global.savedBitmap = BitmapFactory.decodeFile(newPic, opt);
                                                        Intent intent2 = new Intent(GalleryActivity.this, DrawingActivity.class);
                                                        intent2.putExtra("picNum", piccount);
                                                        intent2.putExtra("isLoading", true);
                                                        // CLEAR_TOP reuses a DrawingActivity already in the
                                                        // task and closes whatever is above it; this screen
                                                        // then finishes.
                                                        startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                        finish();

                                                    } else {
                                                        Toast.makeText(GalleryActivity.this, "Cannot edit image. Saved data has been modified or the image was done before we added editing from the gallery", Toast.LENGTH_LONG).show();
                                                        Global.PlayClickSound();
                                                        // Without a saved copy the picture opens in
                                                        // DoneActivity instead, loaded at screen size;
                                                        // unlike the edit path, this activity is not
                                                        // finished.
                                                        Global.gallery_picture_path = pathArray.get(i);
                                                        Global.doneBitmap = Utils.loadBitmap(pathArray.get(i), Utils.getScreenWidth(GalleryActivity.this), Utils.getScreenHeight(GalleryActivity.this));

                                                        Intent intent = new Intent(GalleryActivity.this, DoneActivity.class);
                                                        intent.putExtra(Global.BUNDLE_ACTIVITY_TAG, Global.FINISHED_BUNDLE_ACTIVITY_TAG_GALLERY);
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
            );

            // A long press on a grid cell now opens the menu built in onCreateContextMenu.
            registerForContextMenu(gridView);
        } else if (imageDir.exists() && imageDir.list() == null) {
            Toast.makeText(this, "You don't have any pictures.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "You don't have any pictures.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back leaves through the same ad flow as the home button instead of the default behaviour.
     */
    @Override
    public void onBackPressed() {
        Global.PlayClickSound();
        onBackClick();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Global.PlayClickSound();
        // All four items share the view's id, so onContextItemSelected tells them apart by title
        // alone.
        menu.add(0, v.getId(), 0, "View");
        menu.add(0, v.getId(), 0, "Share");
        menu.add(0, v.getId(), 0, "Delete");
        menu.add(0, v.getId(), 0, "Cancel");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Global.PlayClickSound();
        // View loads the picture at screen size, opens DoneActivity and, unlike a grid tap,
        // finishes this screen.
        if (item.getTitle() == "View") {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Global.PlayClickSound();
            Global.gallery_picture_path = pathArray.get(info.position);
            Global.doneBitmap = Utils.loadBitmap(pathArray.get(info.position), Utils.getScreenWidth(GalleryActivity.this), Utils.getScreenHeight(GalleryActivity.this));

            Intent intent = new Intent(GalleryActivity.this, DoneActivity.class);
            intent.putExtra(Global.BUNDLE_ACTIVITY_TAG, Global.FINISHED_BUNDLE_ACTIVITY_TAG_GALLERY);
            startActivity(intent);
            finish();
        } else if (item.getTitle() == "Delete") {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            String filePath = "file://" + pathArray.get(info.position);
            String newPath = filePath.replace("picture", "saved/save");
            // The entry leaves pathArray, and the grid gets a new adapter, only when the picture
            // file was deleted.

            URI uri = null;
            URI uri2 = null;

            try {
                URL url = new URL(filePath);
                // Spaces are escaped as %20 because URI.create rejects raw spaces; new URL only
                // checks the string's form first.
                uri = URI.create(filePath.replace(" ", "%20"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                URL url = new URL(newPath);
                uri2 = URI.create(newPath.replace(" ", "%20"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Only the picture's delete result decides the outcome; the saved copy's result is not
            // used.
            boolean deleted = new File(uri).delete();
            new File(uri2).delete();

            if (deleted) {
                pathArray.remove(info.position);
                // A fresh adapter over the shortened list keeps grid positions aligned with
                // pathArray indices.
                gridView.setAdapter(new AdapterGridGallery(pathArray, mContext));
            } else {
                Toast.makeText(this, "Remove unsuccessful.", Toast.LENGTH_SHORT).show();
            }
            isDeleted = true;
        } else if (item.getTitle() == "Share") {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Uri file = Uri.parse("file://" + pathArray.get(info.position));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            File fileObj = new File(file.getPath());
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext()
                            .getPackageName() + ".provider", fileObj);
            share.setDataAndType(fileUri, "image/*");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(share);
        } else if (item.getTitle() == "Cancel") {
        } else {
            // Returning false lets other handlers process an item with an unknown title.
            return false;
        }
        return true;
    }


    /**
     * Starts Home as the root of a fresh task; CLEAR_TASK together with NEW_TASK discards every
     * activity already in the task.
     */
    private void fromGalleryAdsEnd(){
        Intent intent = new Intent(GalleryActivity.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
           Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onBackClick()
    {
        // Navigation is left to the ad manager; only its onAdsEnd callback moves on to Home.
        AdsManager.showAdsLeavingPage(new InterstitialAdsListener() {
            @Override
            public void onAdsStart() {

            }

            @Override
            public void onAdsEnd() {
                fromGalleryAdsEnd();
            }

            @Override
            public void onAdsError(String s, String s1) {

            }
        }, GalleryActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the background sound service
        Intent intent = new Intent(this, BackgroundSoundService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through mConnection.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps IronSource in step with this activity's resume.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Keeps IronSource in step with this activity's pause.
        IronSource.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service, whether it has connected yet or not
        unbindService(mConnection);
        mBound = false;
    }
}
