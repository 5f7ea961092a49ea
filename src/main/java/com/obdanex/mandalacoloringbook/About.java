/*
 * Shows the help and credits screen: it lays out the view, applies one script font from the app's
 * assets to the labels, and loads a banner ad that is taken off the screen if it fails to load.
 * The home button and the back key both play the click sound and open Home with CLEAR_TOP. The
 * licenses link plays the sound and opens a dialog showing a bundled HTML page.
 */
package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class About extends Activity {


    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Loaded once from the assets folder and shared by all the labels set below, the privacy
        // link included.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoepr.ttf");

        ImageView homeBtn = (ImageView) findViewById(R.id.homeBtn);
        TextView bucketTxt = (TextView) findViewById(R.id.bucketTxt);
        TextView brushTxt = (TextView) findViewById(R.id.brushTxt);
        TextView eraseTxt = (TextView) findViewById(R.id.eraseTxt);
        TextView undoTxt = (TextView) findViewById(R.id.undoTxt);
        TextView eyedropperTxt = (TextView) findViewById(R.id.eyedropperTxt);
        TextView clearTxt = (TextView) findViewById(R.id.clearTxt);
        TextView howToUseTitle = (TextView) findViewById(R.id.howToUseTitle);
        TextView holdTxt = (TextView) findViewById(R.id.holdTxt);
        TextView zoomTxt = (TextView) findViewById(R.id.zoomTxt);
        TextView zoomOtherTxt = (TextView) findViewById(R.id.zoomOtherTxt);
        TextView licensesLink = (TextView) findViewById(R.id.licensesLink);


        bucketTxt.setTypeface(tf);
        brushTxt.setTypeface(tf);
        eraseTxt.setTypeface(tf);
        undoTxt.setTypeface(tf);
        eyedropperTxt.setTypeface(tf);
        clearTxt.setTypeface(tf);
        howToUseTitle.setTypeface(tf);
        zoomTxt.setTypeface(tf);
        zoomOtherTxt.setTypeface(tf);
        holdTxt.setTypeface(tf);
        licensesLink.setTypeface(tf);


        // LinkMovementMethod makes links inside the text respond to taps, so the privacy link
        // opens from the label itself without a click listener.
        TextView link = (TextView) this.findViewById(R.id.privacyLink);
        link.setClickable(true);
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setTypeface(tf);

        // Add the AdView
        adView = (AdView) findViewById(R.id.activity_about_adview);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // Check if the ad failed to load
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int error){
                // On a failed load the ad view is removed from its parent layout, so the screen no
                // longer reserves room for an empty banner.
                RelativeLayout layout = (RelativeLayout)findViewById(R.id.activity_about_main_linear_layout);
                layout.removeView(adView);
                super.onAdFailedToLoad(error);
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // play click sound
                Global.PlayClickSound();

                // FLAG_ACTIVITY_CLEAR_TOP means that if Home is already in the task, the
                // activities above it, this one included, are finished instead of a new Home being
                // stacked on top.
                Intent i = new Intent(About.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);
            }
        });

        licensesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // play click sound
                Global.PlayClickSound();

                displayLicensesAlertDialog();
            }
        });
    }

    /**
     * super.onBackPressed is not called, so the default finish is skipped and the back key behaves
     * exactly like the home button.
     */
    @Override
    public void onBackPressed() {
        // play click sound
        Global.PlayClickSound();

        Intent i = new Intent(About.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void displayLicensesAlertDialog() {
        // Inflated with no parent, so the layout's root must itself be a WebView or the cast
        // fails.
        WebView view = (WebView) LayoutInflater.from(this).inflate(R.layout.licence_dialog, null);
        view.loadUrl("file:///android_asset/open_source_licenses.html");

        new AlertDialog.Builder(this)
                .setTitle("Licenses")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
