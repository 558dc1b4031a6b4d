/*
 * Requests an Amazon video bid for a rewarded slot and reports the outcome to an AdLoadListener,
 * following the same flow as the interstitial adapter. initSDK registers the app ID and SDK
 * settings. doLoad then sends at most one successful network request per process, because the
 * static isFirstRequest, cachedResponse and cachedPrice are shared by every instance of this
 * class. They are kept apart from the interstitial adapter's copies, so each ad format tracks its
 * own first request.
 */
package com.calratec.sdk.ma2.adapters.amazon;

import util.LogPrefix;

import listener.AdLoadListener;

import android.app.Activity;
import android.content.res.Configuration;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter.InitCallback;
import com.calratec.sdk.utils.LogUtil;
import com.facebook.m.t.s.a_2;
import com.calvenex.zombie.townsurvival.StringDecoder;

import java.util.HashMap;

import org.json.JSONObject;

public final class MA2AmazonAdapterRewardVideo extends MA2AmazonAdapter {

    // Only the first load asks Amazon for a bid; later loads reuse the stored result.
    public static boolean isFirstRequest = true;
    /**
     * Filled from onSuccess only when a_2.getManT() returns 6, and copied into keyWord on later
     * loads under the same condition.
     */
    public static Object cachedResponse = null;
    /**
     * Price string taken from getKeyWordPrice after a successful bid. A null response sets it to
     * null, and each cached load hands it to setPricePoint.
     */
    public static String cachedPrice = "";

    /**
     * Set only in the constructor from the activity's configuration.
     */
    public boolean isPortrait = true;

    public MA2AmazonAdapterRewardVideo(Activity context, MA2BaseAdapter.MA2AdapterInfo adapterInfo, AdLoadListener listener) {
        super(context, adapterInfo, listener);
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public final void initSDK(InitCallback callback) {
        HashMap<String, String> info = adapterInfo.info;

        // Without an info map, init fails before any SDK call.
        if (null == info) {
            callback.onResult(false);
            return;
        }

        try {
            // A missing or empty app ID reports false and leaves AdRegistration unconfigured.
            String appID = info.get(StringDecoder.decode(""));
            if (null == appID || appID.isEmpty()) {
                callback.onResult(false);
                return;
            }

            // If activityRef no longer holds an activity, this throws, and the catch reports false
            // after logging the message.
            AdRegistration.getInstance(appID, activityRef.get().getApplicationContext());
            AdRegistration.enableLogging(isOpenTestMode);
            AdRegistration.enableTesting(isOpenTestMode);
            AdRegistration.useGeoLocation(true);
            AdRegistration.setMRAIDSupportedVersions(new String[]{StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode("")});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            // Marks the bid as mediated through MAX.
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));

            callback.onResult(true);
        } catch (Exception e) {
            LogUtil.logErrorFormat(StringDecoder.decode(""), e.getMessage());
            callback.onResult(false);
        }
    }

    @Override
    public final void doLoad() {
        // Static, so a success on any rewarded-video instance sends every later load down the
        // cached branch.
        if (isFirstRequest) {
            if (null == adapterInfo.id || adapterInfo.id.isEmpty()){

                // An empty or null slot ID fails with code -9999 and never reaches Amazon, and the
                // network path stays open for the next call.
                JSONObject json = new JSONObject();
                try {
                    json.put(StringDecoder.decode(""), -9999);
                    json.put(StringDecoder.decode(""), StringDecoder.decode(""));
                } catch (Exception e) {
                }
                listener.onAdLoadFailed(this, json.toString());
            }else{
                DTBAdRequest adLoader = new DTBAdRequest();
                // Same sizing rule as the interstitial adapter: 320x480 in portrait, 480x320
                // otherwise.
                if (isPortrait) {
                    adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, adapterInfo.id));
                } else {
                    adLoader.setSizes(new DTBAdSize.DTBVideo(480, 320, adapterInfo.id));
                }
                LogUtil.logDebug(LogPrefix.create(StringDecoder.decode(""))
                        .append(adapterInfo.id)
                        .toString());
                adLoader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        LogUtil.logDebug(LogPrefix.create(StringDecoder.decode(""))
                                .append(adError.getMessage())
                                .toString());
                        JSONObject json = new JSONObject();
                        try {
                            // The error code is the AdError code's enum ordinal, not a value
                            // defined by the SDK API.
                            json.put(StringDecoder.decode(""), adError.getCode().ordinal());
                            json.put(StringDecoder.decode(""), adError.getMessage());
                        } catch (Exception e) {
                        }
                        listener.onAdLoadFailed(MA2AmazonAdapterRewardVideo.this, json.toString());
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        // A null response resets the shared cache while isFirstRequest stays true,
                        // so the next load asks Amazon again.
                        if (dtbAdResponse != null) {
                            isFirstRequest = false;
                            keyWord = dtbAdResponse;
                            if (6 == a_2.getManT()) {
                                cachedResponse = keyWord;
                            }
                            // The price has to be computed from this response before it is read
                            // into cachedPrice.
                            updatePricePoint(dtbAdResponse);
                            cachedPrice = getKeyWordPrice();
                        } else {
                            keyWord = null;
                            cachedResponse = null;
                            cachedPrice = null;
                        }
                        // onAdLoaded runs whether or not a response object was received.
                        listener.onAdLoaded(MA2AmazonAdapterRewardVideo.this);

                    }
                });
            }
        } else {
            // No request is made here. The stored response is reused only when getManT returns 6,
            // while the stored price is always applied before reporting the load.
            if (6 == a_2.getManT()) {
                keyWord = cachedResponse;
            }
            setPricePoint(cachedPrice);
            listener.onAdLoaded(MA2AmazonAdapterRewardVideo.this);
        }
    }

}
