// Stand-in for the ads manager: it shows no ad and reports the ad's end at once; rate and more
// apps open the store page of this package.
package com.stenasoft.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.stenasoft.ads.InterstitialAdsListener;

public class AdsManager {

    public static void showAdsExit(InterstitialAdsListener listener, Activity activity) {
        listener.onAdsEnd();
    }

    public static void showAdsLeavingPage(InterstitialAdsListener listener, Activity activity) {
        listener.onAdsEnd();
    }

    public static void openRate(Context context) {
        openStore(context);
    }

    public static void openMoreApps(Context context) {
        openStore(context);
    }

    private static void openStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
