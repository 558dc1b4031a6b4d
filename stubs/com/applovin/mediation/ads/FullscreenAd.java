// Part of the stand-in for AppLovin MAX (the MAX SDK is not served here): what interstitial and rewarded ads share.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {
    public final String adUnitId;
    public final Map<String, String> extraParameters = new HashMap<>();
    public final Map<String, Object> localExtraParameters = new HashMap<>();
    public String customData;
    MaxAdListener listener;
    MaxAd ad;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    /**
     * Loads at once and always succeeds, calling onAdLoaded before returning; in AppLovin MAX a
     * load is asynchronous and can end in onAdLoadFailed.
     */
    public void loadAd() {
        ad = Auction.run(adUnitId, extraParameters);
        if (null != listener) {
            listener.onAdLoaded(ad);
        }
    }

    public boolean isReady() {
        return null != ad;
    }

    public void showAd(String placement, String customData) {
        this.customData = customData;
        MaxAd shown = ad;
        ad = null;
        if (null == listener) {
            return;
        }
        if (null == shown) {
            listener.onAdDisplayFailed(null, new MaxError(-1, "no ad loaded", 0, "", null));
            return;
        }
        listener.onAdDisplayed(shown);
        play(shown);
        listener.onAdHidden(shown);
    }

    void play(MaxAd shown) {
    }

    public void destroy() {
        listener = null;
        ad = null;
    }
}
