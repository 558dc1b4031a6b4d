/*
 * Wraps an AppLovin MAX interstitial for the MA2 adapter layer. doLoad validates the id, reuses or
 * rebuilds one shared MaxInterstitialAd, attaches a fresh MaxAdListener and starts the load. The
 * listener turns MAX events and errors into AdLoadListener calls, with errors sent as JSON
 * strings. isReady and show act on the same shared ad, so doLoad must run before they do anything
 * useful.
 */
package com.calratec.sdk.ma2.adapters.max;

import util.LogPrefix;
import util.StringUtils;

import listener.AdLoadListener;

import executor.AdHealthExecutor;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.calratec.sdk.base.MJSDK;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter.InitCallback;
import com.facebook.m.t.s.a_2;
import com.calvenex.zombie.townsurvival.StringDecoder;

import org.json.JSONObject;

public final class MA2MaxAdapterInterstitial extends MA2MaxAdapter {
    /**
     * Both fields are static, so every instance of this adapter shares one ad object. Each doLoad
     * replaces its listener, so callbacks reach the adapter that loaded last.
     */
    public static MaxInterstitialAd interstitialAd;
    /**
     * Starts empty, so the first load with a non-empty id fails the contentEquals test and builds
     * an ad object.
     */
    public static String loadedAdId = "";

    public MA2MaxAdapterInterstitial(Activity activity, MA2BaseAdapter.MA2AdapterInfo adapterInfo, AdLoadListener listener) {
        super(activity, adapterInfo, listener);
    }

    @Override
    public final void doLoad() {
        // When getManT returns 6, ceil and the health report are applied and the rebuild depends
        // only on the id test. The other branch also builds the ad when none exists yet.
        if (6 == a_2.getManT()) {
            // A null or empty id fails at once through the listener, with -9999 in the JSON
            // payload, and the shared ad is left untouched.
            if (null == adapterInfo.id || adapterInfo.id.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(StringDecoder.decode(""), -9999);
                    jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
                } catch (Exception ignored) {
                }
                listener.onAdLoadFailed(MA2MaxAdapterInterstitial.this, jsonObject.toString());
                return;
            }

            // The ad is rebuilt when the id differs from the last build or when ickw is positive.
            // For example, with ickw 1 every load discards the previous ad, even for the same id.
            // The old listener is cleared before destroy so the old ad cannot call back.
            if (null == loadedAdId || !adapterInfo.id.contentEquals(loadedAdId) || (null != adapterInfo.ickw && adapterInfo.ickw > 0)) {
                if (null != interstitialAd) {
                    interstitialAd.setListener(null);
                    interstitialAd.destroy();
                }
                interstitialAd = new MaxInterstitialAd(adapterInfo.id, activityRef.get());
                loadedAdId = adapterInfo.id;
            }

            if (null != adapterInfo.ceil) {
                interstitialAd.setExtraParameter(StringDecoder.decode(""), adapterInfo.ceil);
                if (MJSDK.getIsUseAdHealth()) {
                    // Runs on AdHealthExecutor rather than the calling thread, and only when MJSDK
                    // enables ad health. This adapter passes 2 where the rewarded adapter passes
                    // 3.
                    AdHealthExecutor.getInstance().execute(() -> a_2.aHlMxCl(adapterUUID, 2, adapterInfo.id, adapterInfo.ceil));
                }
            }
        } else {
            if (null == adapterInfo.id || adapterInfo.id.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(StringDecoder.decode(""), -9999);
                    jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
                } catch (Exception ignored) {
                }
                listener.onAdLoadFailed(MA2MaxAdapterInterstitial.this, jsonObject.toString());
                return;
            }

            if (null == interstitialAd) {
                interstitialAd = new MaxInterstitialAd(adapterInfo.id, activityRef.get());
            } else if (null == loadedAdId || !adapterInfo.id.contentEquals(loadedAdId) || (null != adapterInfo.ickw && adapterInfo.ickw > 0)) {
                if (null != interstitialAd) {
                    interstitialAd.setListener(null);
                    interstitialAd.destroy();
                }
                interstitialAd = new MaxInterstitialAd(adapterInfo.id, activityRef.get());
            }
            // Recorded after every id check in this branch, including when the existing ad is
            // kept.
            loadedAdId = adapterInfo.id;
        }
        // Installed on every load so events are tied to this adapter instance.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // Stored so show can read the creative id.
                MA2MaxAdapterInterstitial.this.maxAd = maxAd;
                listener.onAdLoaded(MA2MaxAdapterInterstitial.this);
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // With maxAd cleared, a later show falls back to the bare adapterUUID.
                MA2MaxAdapterInterstitial.this.maxAd = null;
                MA2MaxAdapterInterstitial.this.maxError = maxError;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(StringDecoder.decode(""), maxError.getCode());
                    jsonObject.put(StringDecoder.decode(""), maxError.getMessage());
                } catch (Exception ignored) {
                }
                listener.onAdLoadFailed(MA2MaxAdapterInterstitial.this, jsonObject.toString());
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                listener.onAdShown(MA2MaxAdapterInterstitial.this);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                listener.onAdClosed(MA2MaxAdapterInterstitial.this);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                MA2MaxAdapterInterstitial.this.maxError = maxError;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(StringDecoder.decode(""), maxError.getCode());
                    jsonObject.put(StringDecoder.decode(""), maxError.getMessage());
                    // Display failures also carry the mediated network's code and message, which
                    // the load-failure payload leaves out.
                    jsonObject.put(StringDecoder.decode(""), maxError.getMediatedNetworkErrorCode());
                    jsonObject.put(StringDecoder.decode(""), maxError.getMediatedNetworkErrorMessage());
                } catch (Exception ignored) {
                }
                listener.onAdShowFailed(MA2MaxAdapterInterstitial.this, jsonObject.toString());
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                listener.onAdClicked(MA2MaxAdapterInterstitial.this);
            }
        });

        // Reset before loading so results from an earlier load are not mistaken for this one.
        maxAd = null;
        maxError = null;
        // The keyword reaches only this load and is then dropped, so a later load without a new
        // keyword sends none.
        if (null != keyword) {
            interstitialAd.setLocalExtraParameter(StringDecoder.decode(""), keyword);
        }
        keyword = null;
        interstitialAd.loadAd();
    }

    @Override
    public final void initSDK(InitCallback initCallback) {
        // No setup happens here; success is reported at once.
        initCallback.onResult(Boolean.TRUE);
    }

    @Override
    public boolean isReady() {
        // Returns false until some load has created the shared ad.
        if (null != interstitialAd) {
            return interstitialAd.isReady();
        }
        return false;
    }

    @Override
    public void show() {
        if (null != interstitialAd) {
            // For example, adapterUUID "u1" with creative id "c9" gives "u1", the decoded
            // separator, then "c9". Without a creative id the value stays "u1".
            String showId = adapterUUID;
            if (null != maxAd && null != maxAd.getCreativeId()) {
                showId = LogPrefix.create(StringUtils.concat(adapterUUID, StringDecoder.decode(""))).append(maxAd.getCreativeId()).toString();
            }
            // Passes an empty placement, with the gMxCsDai result as the second argument.
            interstitialAd.showAd("", a_2.gMxCsDai(showId));
        } else {
            // Calling show before any load reports a show failure instead of throwing.
            listener.onAdShowFailed(MA2MaxAdapterInterstitial.this, StringDecoder.decode(""));
        }
    }
}
