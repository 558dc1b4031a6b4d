/*
 * Requests an Amazon interstitial bid for the configured slot and hands the result to the
 * listener, going to the network only until a non-null response arrives. needFetch, cachedResponse
 * and cachedPrice are statics shared by every interstitial instance but separate from the
 * banner's, so after the first success any instance's doLoad replays the cached price, and the
 * cached response when a_2.getManT() returns 6. initSDK sets up AdRegistration from the publisher
 * id in the info map and passes the outcome to the callback.
 */
package com.calratec.sdk.ma2.adapters.amazon;

import util.LogPrefix;

import listener.AdLoadListener;

import android.app.Activity;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter.InitCallback;
import com.calratec.sdk.utils.LogUtil;
import com.facebook.m.t.s.a_2;
import com.calvenex.zombie.townsurvival.StringDecoder;

import org.json.JSONObject;

public final class MA2AmazonAdapterInterstitial extends MA2AmazonAdapter {

    // 首次加载成功后不再重新请求，之后使用缓存的结果
    public static boolean needFetch = true;
    /**
     * Holds the response only when getManT() returned 6 at fetch time, otherwise it stays as it
     * was.
     */
    public static Object cachedResponse = null;
    public static String cachedPrice = "";

    public MA2AmazonAdapterInterstitial(Activity activity, MA2AdapterInfo adapterInfo, AdLoadListener listener) {
        super(activity, adapterInfo, listener);
    }

    @Override
    public final void doLoad() {
        if (needFetch) {
            // Without a slot id there is nothing to request, so failure is reported immediately
            // with code -9999.
            if (null == adapterInfo.id || adapterInfo.id.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(StringDecoder.decode(""), -9999);
                    jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
                } catch (Exception ignored) {
                }
                listener.onAdLoadFailed(this, jsonObject.toString());
            } else {

                DTBAdRequest loader = new DTBAdRequest();
                // The interstitial size is built from the slot id alone, with no width or height.
                DTBAdSize.DTBInterstitialAdSize interstitial = new DTBAdSize.DTBInterstitialAdSize(adapterInfo.id);
                loader.setSizes(interstitial);
                loader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {

                        if (null != dtbAdResponse) {
                            // From this point every interstitial load skips the network and uses
                            // the cache.
                            needFetch = false;
                            keyWord = dtbAdResponse;
                            if (6 == a_2.getManT()) {
                                cachedResponse = dtbAdResponse;
                            }
                            updatePricePoint(dtbAdResponse);
                            cachedPrice = getKeyWordPrice();
                        } else {
                            // With a null response the caches are cleared but onAdLoaded still
                            // fires and needFetch is untouched, so a later load requests again.
                            keyWord = null;
                            cachedResponse = null;
                            cachedPrice = null;
                        }

                        listener.onAdLoaded(MA2AmazonAdapterInterstitial.this);
                    }

                    @Override
                    public void onFailure(AdError adError) {

                        LogUtil.logDebug(LogPrefix.create(StringDecoder.decode("")).append(adError.getMessage()).toString());

                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The code is the ordinal of the error enum, not a numeric code from
                            // the response.
                            jsonObject.put(StringDecoder.decode(""), adError.getCode().ordinal());
                            jsonObject.put(StringDecoder.decode(""), adError.getMessage());
                        } catch (Exception ignored) {
                        }
                        listener.onAdLoadFailed(MA2AmazonAdapterInterstitial.this, jsonObject.toString());
                    }
                });
            }
        } else {
            // keyWord is replaced only in the getManT() == 6 case; otherwise this instance keeps
            // its earlier value.
            if (6 == a_2.getManT()) {
                keyWord = cachedResponse;
            }
            // A null cachedPrice is dropped by setPricePoint, so the instance keeps its prior
            // price.
            setPricePoint(cachedPrice);
            listener.onAdLoaded(MA2AmazonAdapterInterstitial.this);
        }
    }

    @Override
    public final void initSDK(InitCallback callback) {

        if (null != adapterInfo.info) {
            try {
                // A cast failure on a non-String value or a null from activityRef.get() throws and
                // is caught below, reporting false just like an empty id.
                String pubId = (String) adapterInfo.info.get(StringDecoder.decode(""));

                if (null == pubId || pubId.isEmpty()) {
                    callback.onResult(false);
                    return;
                }

                AdRegistration.getInstance(pubId, activityRef.get().getApplicationContext());
                // Logging and testing follow isOpenTestMode as read at init time.
                AdRegistration.enableLogging(isOpenTestMode);
                AdRegistration.enableTesting(isOpenTestMode);
                AdRegistration.useGeoLocation(true);

                AdRegistration.setMRAIDSupportedVersions(new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")});
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                // Success is reported only once all registration settings have been applied
                // without an exception.
                callback.onResult(true);
            } catch (Exception e) {
                LogUtil.logErrorFormat(StringDecoder.decode(""), e.getMessage());
                callback.onResult(false);
            }
        } else {
            callback.onResult(false);
        }
    }
}
