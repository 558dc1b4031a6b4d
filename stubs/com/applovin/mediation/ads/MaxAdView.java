// Stand-in for AppLovin MAX's banner view (the MAX SDK is not served here): a View that loads at once;
// a click on it while an ad is loaded is reported as an ad click.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends View {
    public final String adUnitId;
    public final Map<String, String> extraParameters = new HashMap<>();
    public final Map<String, Object> localExtraParameters = new HashMap<>();
    public String customData;
    public boolean autoRefresh = true;
    private MaxAdViewAdListener listener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(view -> {
            if (null != listener && null != ad) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void loadAd() {
        ad = Auction.run(adUnitId, extraParameters);
        if (null != listener) {
            listener.onAdLoaded(ad);
        }
    }
}
