/*
 * Wraps one MAX ad result for the mediation base adapter. Subclasses store either the loaded MaxAd
 * or the MaxError from their load callbacks in the public fields. The getters derive network,
 * priority, creative and waterfall reporting values from whichever of the two is present, and when
 * both are set the ad takes precedence. With neither set, each getter falls back to the base class
 * value, null, an empty string, 0 or -1. The instance and static overloads share waterfallToJson
 * to turn waterfall responses into a JSON array string.
 */
package com.calratec.sdk.ma2.adapters.max;

import util.LogPrefix;
import util.JsonBuilder;

import listener.AdLoadListener;

import json.JsonBuilderFactory;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter;
import com.calvenex.zombie.townsurvival.StringDecoder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MA2MaxAdapter
        extends MA2BaseAdapter {
    /**
     * Held here until the subclass's next load hands it on; it is set through setKeyword.
     */
    public Object keyword = null;
    /**
     * Set by the subclass when a load succeeds; while it is non-null, every getter reports this
     * ad.
     */
    public MaxAd maxAd = null;
    /**
     * Load or display error; its waterfall is used only while maxAd is null.
     */
    public MaxError maxError = null;

    @Override
    public final String getAdNetwork() {
        // Prefixes the mediated network name, and falls back to the base class name before any ad
        // is loaded.
        return maxAd != null ? LogPrefix.create(StringDecoder.decode("")).append(maxAd.getNetworkName()).toString() : super.getAdNetwork();
    }

    @Override
    public final int getPriority() {
        // Scales revenue to millionths so that priorities compare as ints, for example 0.0025
        // becomes 2500; the cast saturates at Integer.MAX_VALUE for revenue above about 2147.
        return maxAd != null ? (int) (maxAd.getRevenue() * 1E6) : super.getPriority();
    }

    public final int getMaxAdHashCode() {
        return maxAd != null ? maxAd.hashCode() : 0;
    }

    public final String getMaxAdunitID() {
        return maxAd != null ? maxAd.getAdUnitId() : null;
    }

    @Override
    public final String getCreativeID() {
        return maxAd != null ? maxAd.getCreativeId() : null;
    }

    @Override
    public String getMaxAdReviewCreativeID() {
        return maxAd != null ? maxAd.getAdReviewCreativeId() : null;
    }

    public final String getMaxWaterFall() {
        // Takes the ad's waterfall first and then the error's, so a failed load still reports the
        // networks that were tried.
        MaxAdWaterfallInfo waterfall =
                maxAd != null ? maxAd.getWaterfall() : (maxError != null ? maxError.getWaterfall() : null);
        return waterfallToJson(waterfall);
    }

    public final long getWaterFallLatencyMs() {
        MaxAdWaterfallInfo waterfall =
                maxAd != null ? maxAd.getWaterfall() : (maxError != null ? maxError.getWaterfall() : null);
        // Returns 0 when neither an ad nor an error carries a waterfall.
        return waterfall != null ? waterfall.getLatencyMillis() : 0L;
    }

    public final int getWaterFallLoadedLineItemOrder() {
        // Returns -1 when there is neither an ad nor an error.
        return maxAd != null ? getWaterFallLoadedLineItemOrder(maxAd)
                : (maxError != null ? getWaterFallLoadedLineItemOrder(maxError) : -1);
    }

    public final String getMaxTestName() {
        return maxAd != null && maxAd.getWaterfall() != null ? maxAd.getWaterfall().getTestName() : null;
    }

    public final String getTestPriority() {
        // Gives the raw revenue as text, for example "0.0025", and an empty string when no ad is
        // loaded.
        return maxAd != null ? String.valueOf(maxAd.getRevenue()) : "";
    }


    @Override
    public final String getADT() {
        JsonBuilder jbs = JsonBuilderFactory.create(StringDecoder.decode(""), StringDecoder.decode(""));
        jbs.put(getID(), StringDecoder.decode(""));
        // Without a loaded ad, only the adapter ID is written, and the network, placement, bidding
        // and revenue entries are left out.
        if (maxAd != null) {
            jbs.put(maxAd.getNetworkName(), StringDecoder.decode(""));
            jbs.put(maxAd.getNetworkPlacement(), StringDecoder.decode(""));
            // bidding flag of the first loaded network in the waterfall
            jbs.put(maxAd != null && maxAd.getWaterfall() != null && (maxAd.getWaterfall().getNetworkResponses()
                    .stream()
                    .anyMatch(response -> MaxNetworkResponseInfo.AdLoadState.AD_LOADED == response.getAdLoadState())
                    && maxAd.getWaterfall().getNetworkResponses()
                    .stream()
                    .filter(response -> MaxNetworkResponseInfo.AdLoadState.AD_LOADED == response.getAdLoadState())
                    .findFirst()
                    .isPresent() && maxAd.getWaterfall().getNetworkResponses()
                    .stream()
                    .filter(response -> MaxNetworkResponseInfo.AdLoadState.AD_LOADED == response.getAdLoadState())
                    .findFirst()
                    .get()
                    .isBidding()), StringDecoder.decode(""));
            // Writes revenue times 1000, so 0.0025 becomes 2.5; the bidding flag written above is
            // false when no response reached AD_LOADED.
            jbs.put(maxAd.getRevenue() * 1000, StringDecoder.decode(""));
        }
        return jbs.toString();
    }

    /**
     * Builds one JSON object per network response, in waterfall order, and returns "" for a null
     * waterfall or a null or empty response list.
     */
    public static String waterfallToJson(MaxAdWaterfallInfo mawi) {
        if (mawi != null) {
            List<MaxNetworkResponseInfo> list = mawi.getNetworkResponses();
            if (list != null && !list.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (MaxNetworkResponseInfo response : list) {
                        JSONObject item = new JSONObject();
                        // The load state is stored as its enum ordinal rather than its name.
                        item.put(StringDecoder.decode(""), response.getAdLoadState().ordinal());
                        MaxMediatedNetworkInfo info = response.getMediatedNetwork();
                        if (info != null) {
                            item.put(StringDecoder.decode(""), info.getName());
                        }
                        Bundle bundle = response.getCredentials();
                        if (bundle != null) {
                            // A credential entry under the decoded key is written as a single
                            // string; otherwise the whole bundle is stored under the other key.
                            if (bundle.containsKey(StringDecoder.decode(""))) {
                                item.put(StringDecoder.decode(""), bundle.getString(StringDecoder.decode("")));
                            } else {
                                //put the whole credentials bundle
                                item.put(StringDecoder.decode(""), response.getCredentials());
                            }
                        }
                        item.put(StringDecoder.decode(""), response.getLatencyMillis());
                        MaxError me = response.getError();
                        // The error code is added only when the response has an error.
                        if (me != null) {
                            item.put(StringDecoder.decode(""), me.getCode());
                        }
                        jsonArray.put(item);
                    }
                } catch (Exception e) {
                }
                // An exception stops the loop, and the returned array then holds only the items
                // added before it.
                return jsonArray.toString();
            }
        }
        return "";
    }

    /**
     * Returns the 1-based position of the first AD_LOADED response, so a waterfall of
     * [FAILED_TO_LOAD, AD_LOADED] gives 2. It returns -1 when there is no ad, no waterfall or no
     * loaded response.
     */
    public static int getWaterFallLoadedLineItemOrder(MaxAd ad) {
        if (ad != null) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            if (waterfall != null) {
                List<MaxNetworkResponseInfo> networkResponses = waterfall.getNetworkResponses();
                int idx = 0;
                for (MaxNetworkResponseInfo networkResponse : networkResponses) {
                    idx++;
                    if (MaxNetworkResponseInfo.AdLoadState.AD_LOADED == networkResponse.getAdLoadState()) {
                        return idx;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns -1 for every error, null included.
     */
    public static int getWaterFallLoadedLineItemOrder(MaxError e) {
        return -1;
    }

    /**
     * Static counterparts of the instance latency getter, returning 0 when the ad or error or its
     * waterfall is null.
     */
    public static long getWaterFallLatencyMs(MaxAd ad) {
        return ad != null && ad.getWaterfall() != null ? ad.getWaterfall().getLatencyMillis() : 0L;
    }

    public static long getWaterFallLatencyMs(MaxError e) {
        return e != null && e.getWaterfall() != null ? e.getWaterfall().getLatencyMillis() : 0L;
    }

    /**
     * Static forms for callers holding a bare ad or error; they return "" for null.
     */
    public static String getMaxWaterFall(MaxAd ad) {
        if (ad != null) {
            return waterfallToJson(ad.getWaterfall());
        } else {
            return "";
        }
    }

    public static String getMaxWaterFall(MaxError e) {
        if (e != null) {
            return waterfallToJson(e.getWaterfall());
        } else {
            return "";
        }
    }

    @Override
    public boolean isNeedMainThreadInit() {
        return false;
    }

    @Override
    public boolean isNeedMainThreadLoad() {
        return false;
    }

    public MA2MaxAdapter(Activity activity, MA2AdapterInfo adapterInfo, AdLoadListener listener) {
        super(activity, adapterInfo, listener);
    }

    /**
     * Stored only for the next doLoad, which passes it on and then clears it.
     */
    public final void setKeyword(Object keyword) {
        this.keyword = keyword;
    }
}
