// Part of the stand-in for AppLovin MAX (the MAX SDK is not served here): answers a load at once with one network.
// The floor is the highest number among the extra parameters (a CPM); the ad clears at it (revenue = CPM / 1000).
package com.applovin.mediation.ads;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.Collections;
import java.util.Map;

final class Auction {
    private static int loads = 0;

    static MaxAd run(String adUnitId, Map<String, String> extraParameters) {
        long start = System.currentTimeMillis();
        double floor = 0;
        for (String value : extraParameters.values()) {
            try {
                floor = Math.max(floor, Double.parseDouble(value));
            } catch (RuntimeException notANumber) {
            }
        }
        Bundle credentials = new Bundle();
        credentials.putString("placement_id", adUnitId);
        long latency = System.currentTimeMillis() - start;
        MaxNetworkResponseInfo response = new MaxNetworkResponseInfo(MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                new MaxMediatedNetworkInfo("stand-in"), credentials, floor > 0, latency, null);
        MaxAdWaterfallInfo waterfall = new MaxAdWaterfallInfo(null, latency, Collections.singletonList(response));
        return new MaxAd(adUnitId, adUnitId + "-" + (++loads), floor / 1000, waterfall);
    }
}
