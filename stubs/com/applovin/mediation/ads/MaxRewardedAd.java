// Stand-in for AppLovin MAX's rewarded ad (the MAX SDK is not served here): one per unit id until destroyed;
// showing it plays started, completed and user rewarded between displayed and hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (null == ad) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    @Override
    void play(MaxAd shown) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        rewardedListener.onRewardedVideoStarted(shown);
        rewardedListener.onRewardedVideoCompleted(shown);
        rewardedListener.onUserRewarded(shown, new MaxReward());
    }

    @Override
    public void destroy() {
        super.destroy();
        instances.remove(adUnitId);
    }
}
