// Stand-in for AppLovin MAX's interstitial ad (the MAX SDK is not served here): loads at once, shows by calling back.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
