// Stand-in for the ads manager's interstitial listener.
package com.stenasoft.ads;

public interface InterstitialAdsListener {
    void onAdsStart();

    void onAdsEnd();

    void onAdsError(String provider, String description);
}
