/*
 * Shows the app's home menu, where each button opens another screen, a share chooser, rating or
 * more-apps links, or an audio settings dialog. onCreate sets up the ad SDK, reads the sound and
 * music preferences and wires every click listener; onStart and onStop bind and unbind the
 * background music service, whose player the music toggle pauses or starts. The two storage
 * permission flows each ask for read and write access and open their target screen only once both
 * are granted. Back presses hand over to the ad manager and open an exit popup, and the count
 * field stops that popup from being stacked twice.
 */
package com.obdanex.mandalacoloringbook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aldupport.permission.MultiPermissionListener;
import com.aldupport.permission.Permisso;
import com.aldupport.permission.PermissoToken;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.stenasoft.ads.InterstitialAdsListener;
import com.stenasoft.ads.manager.AdsManager;

public class Home extends Activity {
    ImageView choosePicBtn, soundSettings, galleryBtn, about, share, moreApps, rate, createOwnBtn;
    float xToTranslate;
    ImageView toggleSound, toggleMusic;
    private SharedPreferences prefs;
    private ServiceConnection mConnection;
    BackgroundSoundService mService;
    /**
     * Loaded from "MusicPref" in onCreate (true when unset) and flipped only by the music toggle,
     * which saves it back, so it and the preference stay in step.
     */
    boolean musicOn;
    /**
     * Set true once the service connection delivers the binder and cleared in onStop; the music
     * toggle does nothing while it is false.
     */
    boolean mBound = false;
    /**
     * Kept so anonymous listeners can pass the activity where `this` would mean the listener
     * itself.
     */
    Context context;
    AlertDialog.Builder yesNoBuilderExit;
    DialogInterface.OnClickListener dialogClickListenerExit;
    MediaPlayer player;
    boolean isNeedToShowExitDialog = true;
    /**
     * Cleared by the first back press, which schedules the exit popup itself, and set true again
     * only when the ad manager reports onAdsEnd.
     */
    boolean isNeedToShowAds = true;
    /**
     * 1 while the exit popup is open and 0 otherwise; ExitPopupDialog shows a new popup only at 0.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        player = MediaPlayer.create(this, R.raw.background);

        context=this;

        yesNoBuilderExit = new AlertDialog.Builder(this);

        yesNoBuilderExit
                .setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setNegativeButton("No",
                        dialogClickListenerExit)
                .setPositiveButton("Yes",
                        dialogClickListenerExit);

        // The SDK is initialised with the app key before an interstitial is requested, since the
        // load call needs an initialised SDK.
        IronSource.init(this, getResources().getString(R.string.IronSource_app_key));
        IronSource.loadInterstitial();

        // The listener is set after the load request; its only active effect is opening the exit
        // popup when an interstitial closes.
        loadIronSourceEntranceInterstitials();

        // Built here so it exists before onStart first binds with it.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the service returns its LocalBinder from onBind; any other
                // binder type would throw here.
                BackgroundSoundService.LocalBinder binder = (BackgroundSoundService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBound = false;
            }
        };

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // One eighth of the screen width in pixels, e.g. 1080 / 8 = 135.0.
        xToTranslate = (((float) width) / 8);

        //get preferences
        prefs = getSharedPreferences(getString(R.string.shared_prefs), MODE_PRIVATE);
        musicOn = prefs.getBoolean("MusicPref", true);

        soundSettings = (ImageView) findViewById(R.id.sound_settings);
        choosePicBtn = (ImageView) findViewById(R.id.selectPicBtn);
        galleryBtn = (ImageView) findViewById(R.id.galleryBtn);
        about = (ImageView) findViewById(R.id.aboutBtn);
        share = (ImageView) findViewById(R.id.shareBtn);
        moreApps = (ImageView) findViewById(R.id.moreAppsBtn);
        rate = (ImageView) findViewById(R.id.rateBtn);
        createOwnBtn = findViewById(R.id.createOwnBtn);

        createOwnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts the permission check; the next screen opens from its onAllGranted
                // callback.
                checkPermission1();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                String shareBody = getResources().getString(R.string.share_body);
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // Wrapping in a chooser makes the system list matching apps every time rather than
                // reusing a saved default.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                startActivity(new Intent(Home.this, About.class));
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                AdsManager.openRate(context);
            }
        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                AdsManager.openMoreApps(context);
            }
        });


        soundSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayClickSound();

                // A new dialog is built on every click, so the toggle fields below always point at
                // the views of the dialog now showing.
                final Dialog dialog = new Dialog(Home.this, R.style.Theme_Transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.audio_dialog);
                dialog.setCanceledOnTouchOutside(true);

                toggleSound = (ImageView) dialog.findViewById(R.id.toggleSound);
                toggleMusic = (ImageView) dialog.findViewById(R.id.toggleMusic);

                // Global.soundOn is reset from the stored preference each time the dialog opens,
                // so it matches what the icon shows.
                if (prefs.getBoolean("SoundPref", true)) {
                    toggleSound.setImageResource(R.drawable.sound_on);
                    Global.soundOn = true;
                } else {
                    toggleSound.setImageResource(R.drawable.sound_off);
                    Global.soundOn = false;
                }

                if (prefs.getBoolean("MusicPref", true)) {
                    toggleMusic.setImageResource(R.drawable.music_on);
                } else {
                    toggleMusic.setImageResource(R.drawable.music_off);
                }

                toggleSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the current stored value and writes its opposite, so each tap
                        // flips sound between on and off.
                        SharedPreferences.Editor editor = prefs.edit();
                        if (prefs.getBoolean("SoundPref", true)) {
                            editor.putBoolean("SoundPref", false);
                            Global.soundOn = false;
                            toggleSound.setImageResource(R.drawable.sound_off);
                        } else {
                            editor.putBoolean("SoundPref", true);
                            Global.soundOn = true;
                            toggleSound.setImageResource(R.drawable.sound_on);
                        }
                        // commit writes synchronously, so the new value is stored before the click
                        // sound plays.
                        editor.commit();
                        Global.PlayClickSound();
                    }
                });

                toggleMusic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Global.PlayClickSound();
                        // Before the service has connected, a tap only plays the click sound and
                        // leaves music, icon and preference unchanged.
                        if (mBound) {
                            if (musicOn) {
                                musicOn = false;
                                // Pausing rather than stopping lets start() resume the track from
                                // the same position.
                                mService.player.pause();
                                toggleMusic.setImageResource(R.drawable.music_off);
                            } else {
                                musicOn = true;
                                mService.player.start();
                                toggleMusic.setImageResource(R.drawable.music_on);
                            }

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("MusicPref", musicOn);
                            editor.commit();
                        }
                    }
                });
                dialog.show();

                // dimAmount is set on the live attributes object before addFlags, which applies
                // the window's attributes along with the new flag.
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

                wmlp.dimAmount = 0.7f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        });

        choosePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                startActivity(new Intent(Home.this, GalleryActivity.class));
                // Home is finished, so it does not remain underneath the gallery screen.
                finish();
            }
        });
    }

    //check runtime permissions
    public void checkPermission() {
        // Asks for write and read storage access together and opens SelectPicture only when both
        // are granted.
        Permisso.with(this)

                .forPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )

                .onListener(new MultiPermissionListener() {
                    @Override
                    public void onAllGranted(String[] permissions) {
                        Global.PlayClickSound();
                        startActivity(new Intent(Home.this, SelectPicture.class));
                        finish();
                    }

                    @Override
                    public void onOneDenied(String permission, boolean permanentlyDenied) {
                        // A denial that is not permanent gets an explanation first; a permanent
                        // one cannot be asked again in-app, so the user is sent to settings.
                        if (!permanentlyDenied) {
                            Permisso.showPermissionExplainDialog("Grant permission so that application can run normally.", new PermissoToken() {
                                @Override
                                public void continueRequestPermission() {

                                    // Continuing reruns the whole check, so each further refusal
                                    // shows this dialog again until the user grants or cancels.
                                    checkPermission();

                                }

                                @Override
                                public void cancelRequestPermission() {

                                    Permisso.sendUserToSettings();

                                }

                            });
                        } else {
                            Permisso.sendUserToSettings();
                        }
                    }

                    @Override
                    public void onNeedToExplain(String permission, PermissoToken token) {
                        // The permission constant is shortened for display, e.g.
                        // "android.permission.WRITE_EXTERNAL_STORAGE" becomes "WRITE EXTERNAL
                        // STORAGE".
                        Permisso.showPermissionExplainDialog("Grant permission: "
                                        + permission.replace("android.permission.", "").replaceAll("_", " ")
                                        + " so that application can run normally"
                                , token);
                    }
                })
                .check();
    }

    /**
     * Same flow as checkPermission, but granting both permissions opens DrawingActivity instead of
     * SelectPicture.
     */
    public void checkPermission1() {
        Permisso.with(this)

                .forPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )

                .onListener(new MultiPermissionListener() {
                    @Override
                    public void onAllGranted(String[] permissions) {

                        Intent intent = new Intent(Home.this, DrawingActivity.class);
                        intent.putExtra("picNum", 999);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onOneDenied(String permission, boolean permanentlyDenied) {
                        if (!permanentlyDenied) {
                            Permisso.showPermissionExplainDialog("Grant permission so that application can run normally.", new PermissoToken() {
                                @Override
                                public void continueRequestPermission() {

                                    checkPermission1();

                                }

                                @Override
                                public void cancelRequestPermission() {

                                    Permisso.sendUserToSettings();

                                }

                            });
                        } else {
                            Permisso.sendUserToSettings();
                        }
                    }

                    @Override
                    public void onNeedToExplain(String permission, PermissoToken token) {
                        Permisso.showPermissionExplainDialog("Grant permission: "
                                        + permission.replace("android.permission.", "").replaceAll("_", " ")
                                        + " so that application can run normally"
                                , token);
                    }
                })
                .check();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the background music service
        Intent intent = new Intent(this, BackgroundSoundService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; mService and mBound are set
        // later, in onServiceConnected.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbound whether the service has connected yet or not. onServiceDisconnected is not
        // called after unbindService, so mBound is cleared here by hand. The next onStart binds
        // again.
        unbindService(mConnection);
        mBound = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaPlayer.create returns null when the sound cannot be opened.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        Global.PlayClickSound();

        // When the ad manager reports onAdsEnd, the flag is reset and the exit popup is opened
        // from there.
        AdsManager.showAdsExit(new InterstitialAdsListener() {
            @Override
            public void onAdsStart() {

            }

            @Override
            public void onAdsEnd() {
                isNeedToShowAds = true;

                ExitPopupDialog();
            }

            @Override
            public void onAdsError(String provider, String description) {
                Log.d(provider, description);
            }
        }, this);

        // Only the first press after each onAdsEnd schedules the popup directly; count in
        // ExitPopupDialog keeps this call and an ad callback from opening two popups.
        if (isNeedToShowAds) {
            isNeedToShowAds = false;
            // The Handler is created on the main thread, so the popup is built there after a 500
            // ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExitPopupDialog();
                }
            }, 500);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad SDK, paired with the onPause call below.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    private void loadIronSourceEntranceInterstitials() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when the interstitial ad was loaded succesfully.
             */
            @Override
            public void onInterstitialAdReady() {
            }

            /**
             * Invoked when the ad fails to load.
             *
             * @param error - An object which represents the reason of loading failure.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Log.d("IronSource", error.getErrorMessage() + "  " + error.getErrorCode());
            }

            /**
             * Invoked when the interstitial ad has opened.
             */
            @Override
            public void onInterstitialAdOpened() {

            }

            /**
             * Invoked when the ad is closed.
             */
            @Override
            public void onInterstitialAdClosed() {
                // Closing an interstitial leads straight to the exit popup.
                ExitPopupDialog();
            }

            /**
             * Invoked when the ad was opened succesfully.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            /**
             * Invoked when the ad fails to show.
             *
             * @param error - An object which represents the reason of showing failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {

            }

            /**
             * Invoked when end user clicked on the interstitial ad.
             */
            @Override
            public void onInterstitialAdClicked() {
            }
        });
    }

    /**
     * Builds and shows the exit popup; Yes finishes the activity, while No and the four side views
     * only dismiss it.
     */
    private void ExitPopupDialog() {
        if(count == 0) {
            // Uses the stored activity context, since this may run from an ad callback or a posted
            // Runnable.
            final Dialog dialog = new Dialog(context, R.style.Dialog);

            dialog.setContentView(R.layout.popup_dialog_exit);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_positive:
                            isNeedToShowExitDialog = true;
                            // finish() is called before dismiss, so the popup is closed as the
                            // activity goes away.
                            finish();
                            dialog.dismiss();
                        case R.id.button_negative:
                            count = 0;
                            dialog.dismiss();
                            break;
                        default:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            dialog.findViewById(R.id.button_positive).setOnClickListener(clickListener);
            dialog.findViewById(R.id.button_negative).setOnClickListener(clickListener);
            // These views also receive the listener and go to the default case, which dismisses.
            dialog.findViewById(R.id.viwe_for_dismis_l).setOnClickListener(clickListener);
            dialog.findViewById(R.id.viwe_for_dismis_r).setOnClickListener(clickListener);
            dialog.findViewById(R.id.viwe_for_dismis_u).setOnClickListener(clickListener);
            dialog.findViewById(R.id.viwe_for_dismis_d).setOnClickListener(clickListener);

            // However the popup closes (a button, a side view or the back key), a later back
            // press may open it again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    count = 0;
                }
            });

            dialog.show();
            // Set only after show(), and cleared again by the dismiss listener however the popup
            // closes.
            count = 1;
        }
    }
}
