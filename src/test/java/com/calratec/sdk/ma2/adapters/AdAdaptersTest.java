/*
 * Tests the Amazon and MAX ad adapters under Robolectric. Each test builds adapters from JSON
 * configs, runs checkAndInitSDK and loadAdWithAdapter, and checks the event names the listener
 * recorded, the keyword, priority and reporting output, and the ad objects left in static fields.
 * The adapters share static state (init status per network, cached bids, MAX ad objects, the
 * banner pool and a_2.manT), so reset restores all of it before each test. A test that changes one
 * of these statics relies on that reset.
 */
package com.calratec.sdk.ma2.adapters;

import static com.calratec.sdk.ma2.adapters.MA2BaseAdapter.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.*;
import com.applovin.mediation.ads.*;
import com.calratec.sdk.base.MJSDK;
import com.calratec.sdk.ma2.adapters.amazon.*;
import com.calratec.sdk.ma2.adapters.max.*;
import com.calratec.sdk.utils.LogUtil;
import com.facebook.m.t.s.a_2;

import executor.AdHealthExecutor;
import json.JsonBuilderFactory;
import listener.AdLoadListener;
import util.JsonBuilder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.*;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {
    /**
     * Filled in callback order; tests compare whole lists, so both the order and the count of
     * events matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Load failures record their error text; show failures record only the event name.
     */
    private final AdLoadListener rec = new AdLoadListener() {
        public void onAdLoaded(MA2BaseAdapter a) { events.add("loaded"); }
        public void onAdLoadFailed(MA2BaseAdapter a, String e) { events.add("loadFailed " + e); }
        public void onAdShown(MA2BaseAdapter a) { events.add("shown"); }
        public void onAdClosed(MA2BaseAdapter a) { events.add("closed"); }
        public void onAdShowFailed(MA2BaseAdapter a, String e) { events.add("showFailed"); }
        public void onAdClicked(MA2BaseAdapter a) { events.add("clicked"); }
        public void onRewarded() { events.add("rewarded"); }
    };
    private Activity activity;

    @Before
    public void reset() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the per-network init state, so the first adapter of each test starts at
        // SDK_INIT_STATUS_NULL.
        initStatusMap.clear();
        a_2.manT = 0;
        MJSDK.isUseAdHealth = false;
        AdRegistration.instance = null;
        MA2AmazonAdapterBanner.needFetch = MA2AmazonAdapterInterstitial.needFetch = true;
        MA2AmazonAdapterInterstitialVideo.isFirstRequest = MA2AmazonAdapterRewardVideo.isFirstRequest = true;
        MA2MaxBannerViewManager.instance = new MA2MaxBannerViewManager();
        MA2MaxAdapterBanner.lastUnitId = MA2MaxAdapterInterstitial.loadedAdId = MA2MaxAdapterRewardVideo.loadedAdId = "";
        MA2MaxAdapterInterstitial.interstitialAd = null;
        if (null != MA2MaxAdapterRewardVideo.rewardedAd) MA2MaxAdapterRewardVideo.rewardedAd.destroy();
        MA2MaxAdapterRewardVideo.rewardedAd = null;
    }

    // value, key pairs, as the mediation layer's JSON config
    private static MA2AdapterInfo info(Object... pairs) {
        // pairs alternate value, then key, so info("u1", "id", "max", "adnetwork") gives
        // {"id":"u1","adnetwork":"max"}; an odd count or a key that is not a String throws.
        JsonBuilder json = JsonBuilderFactory.create(pairs[0], (String) pairs[1]);
        for (int i = 2; i < pairs.length; i += 2) json.put(pairs[i], (String) pairs[i + 1]);
        return MA2AdapterInfo.CreateFromJsonObject(json);
    }

    private static MA2AdapterInfo amazon(String id) {
        // An Amazon config with the given unit id and appKey as the app key in its info map.
        return info("amazon", "adnetwork", id, "id", Collections.singletonMap("", "appKey"), "info");
    }

    /**
     * Same order as the mediation layer: UUID, then init, then load; the adapter is returned with
     * its own type for chaining.
     */
    private <T extends MA2BaseAdapter> T load(T adapter) {
        adapter.setAdapterUUID("uuid");
        adapter.checkAndInitSDK();
        adapter.loadAdWithAdapter();
        return adapter;
    }

    @Test
    public void configFromJsonAndBadJsonGivesEmptyInfo() {
        MA2AdapterInfo i = info("u1", "id", "max", "adnetwork", 1500, "priority", Collections.singletonMap("", "k"), "info");
        assertEquals("u1", i.id);
        assertEquals("max", i.adnetwork);
        assertEquals(1500, (int) i.priority);
        assertEquals("k", i.info.get(""));
        // Only priority is wrong, yet id is null as well: a parse failure leaves every field
        // empty.
        MA2AdapterInfo bad = info("u1", "id", "high", "priority");
        assertNull(bad.id);
        assertNull(bad.priority);
    }

    @Test
    public void sdkInitOncePerNetworkSuccessFailureAndTimeOut() {
        MA2BaseAdapter first = new MA2AmazonAdapterBanner(activity, amazon("s1"), rec);
        assertEquals(SDK_INIT_STATUS_NULL, first.getInitStatus());
        // The first Amazon init creates the AdRegistration and succeeds at once.
        first.checkAndInitSDK();
        assertEquals(SDK_INIT_STATUS_INIT_SUCCESS, first.getInitStatus());
        AdRegistration registration = AdRegistration.instance;
        MA2AdapterInfo otherKey = info("amazon", "adnetwork", Collections.singletonMap("", "key2"), "info");
        // A second Amazon adapter with a different key runs no new init: the registration object
        // stays the same.
        new MA2AmazonAdapterInterstitial(activity, otherKey, rec).checkAndInitSDK();
        assertSame(registration, AdRegistration.instance);

        // A different network name gets its own init attempt, and this one fails.
        MA2BaseAdapter noKey = new MA2AmazonAdapterInterstitial(activity, info("aps", "adnetwork", Collections.singletonMap("", ""), "info"), rec);
        noKey.checkAndInitSDK();
        assertEquals(SDK_INIT_STATUS_INIT_FAILED, noKey.getInitStatus());

        // a network whose init answers later; the base getADT reports priority / 1000
        MA2BaseAdapter slow = new MA2BaseAdapter(activity, info("slow", "adnetwork", 1500, "priority"), rec) {
            public void doLoad() {}
            public void initSDK(InitCallback callback) {}
            public String getCreativeID() { return null; }
        };
        slow.checkAndInitSDK();
        assertEquals(SDK_INIT_STATUS_INIT_ING, slow.getInitStatus());
        slow.initTimeOut();
        // A timeout leaves an init that already succeeded untouched.
        first.initTimeOut();
        assertEquals(SDK_INIT_STATUS_INIT_FAILED, slow.getInitStatus());
        assertEquals(SDK_INIT_STATUS_INIT_SUCCESS, first.getInitStatus());
        // The base getADT divides priority by 1000: 1500 gives 1.5.
        assertEquals("{\"\":1.5}", slow.getADT());
    }

    @Test
    public void amazonBidsForEachFormat() {
        List<MA2AmazonAdapter> adapters = Arrays.asList(load(new MA2AmazonAdapterBanner(activity, amazon("b"), rec)),
                load(new MA2AmazonAdapterInterstitial(activity, amazon("i"), rec)),
                load(new MA2AmazonAdapterInterstitialVideo(activity, amazon("v"), rec)),
                load(new MA2AmazonAdapterRewardVideo(activity, amazon("r"), rec)));
        assertEquals(Arrays.asList("loaded", "loaded", "loaded", "loaded"), events);
        // Size and unit id per format: banner 320x50, interstitial 0x0, interstitial video and
        // rewarded video 320x480 in portrait.
        assertEquals(Arrays.asList("320x50:b", "0x0:i", "320x480:v", "320x480:r"),
                Arrays.asList(adapters.stream().map(MA2AmazonAdapter::getKeyWordPrice).toArray()));
        assertNotNull(adapters.get(3).getKeyWord());
        // An Amazon adapter's getADT reports its unit id.
        assertEquals("{\"\":\"b\"}", adapters.get(0).getADT());
    }

    @Test
    public void amazonLoadFailures() {
        // Loading without any registration fails with an error before any request is made.
        new MA2AmazonAdapterBanner(activity, amazon("b"), rec).loadAdWithAdapter();
        AdRegistration.getInstance("appKey", activity);
        new MA2AmazonAdapterRewardVideo(activity, amazon(""), rec).loadAdWithAdapter();
        assertEquals(Arrays.asList("loadFailed {\"\":\"no AdRegistration was made\"}", "loadFailed {\"\":\"\"}"), events);
        // The failed rewarded load leaves isFirstRequest true, so the next load still counts as a
        // first request.
        assertTrue(MA2AmazonAdapterRewardVideo.isFirstRequest);
    }

    @Test
    public void amazonSecondLoadReusesFirstBidKeywordOnlyWithType6() {
        a_2.manT = 6;
        MA2AmazonAdapter first = load(new MA2AmazonAdapterInterstitialVideo(activity, amazon("v"), rec));
        // With the registration gone, a real request would fail, so a successful second load
        // proves the first bid was reused.
        AdRegistration.instance = null; // a second request would now fail
        MA2AmazonAdapter second = load(new MA2AmazonAdapterInterstitialVideo(activity, amazon("v"), rec));
        assertSame(first.getKeyWord(), second.getKeyWord());
        assertEquals("320x480:v", second.getKeyWordPrice());
        // Outside type 6 no bid keyword is kept, though the price point stays the same.
        a_2.manT = 0;
        MA2AmazonAdapter third = load(new MA2AmazonAdapterInterstitialVideo(activity, amazon("v"), rec));
        assertNull(third.getKeyWord());
        assertEquals("320x480:v", third.getKeyWordPrice());
        assertEquals(Arrays.asList("loaded", "loaded", "loaded"), events);
    }

    @Test
    public void landscapeVideoSize() {
        // In landscape the video size swaps to 480x320; a new activity is built so it picks up the
        // changed qualifiers.
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("480x320:r", load(new MA2AmazonAdapterRewardVideo(activity, amazon("r"), rec)).getKeyWordPrice());
    }

    @Test
    public void maxBannerLoadWithFloorKeywordAndEvents() throws Exception {
        a_2.manT = 6;
        MJSDK.isUseAdHealth = true;
        // Level 1 lets INFO lines through, so the floor report checked at the end is logged.
        LogUtil.setLogLevel(1);
        MA2MaxAdapterBanner banner = new MA2MaxAdapterBanner(activity, info("b1", "id", "max", "adnetwork", "2", "ceil"), rec);
        banner.setKeyword("kw");
        load(banner);
        MaxAdView view = (MaxAdView) banner.getBannerView();
        view.performClick();
        assertEquals(SDK_INIT_STATUS_INIT_SUCCESS, banner.getInitStatus());
        assertEquals(Arrays.asList("loaded", "clicked"), events);
        // The MAX view carries the adapter UUID as custom data, the ceil among its extra
        // parameters and the keyword among its local extra parameters.
        assertEquals("uuid", view.customData);
        assertEquals("2", view.extraParameters.get(""));
        assertEquals("kw", view.localExtraParameters.get(""));
        CountDownLatch done = new CountDownLatch(1);
        // The executor has one thread, so this latch opens only after the health report queued
        // during the load has run.
        AdHealthExecutor.getInstance().execute(done::countDown);
        done.await();
        // The floor report joins UUID, ad type, unit id and ceil with spaces; the banner's ad type
        // shows as 1.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.INFO && l.msg.equals("uuid 1 b1 2 ")));
    }

    @Test
    public void maxBannerPoolRotationIckwAndKeywordHandOver() {
        MaxAdView[] views = new MaxAdView[4];
        // Four banners for the same unit share a pool of two views, used alternately: 0, 1, 0, 1.
        for (int n = 0; n < 4; n++) {
            MA2MaxAdapterBanner banner = new MA2MaxAdapterBanner(activity, info("b1", "id"), rec);
            if (n == 0) banner.setKeyword("kw");
            views[n] = (MaxAdView) load(banner).getBannerView();
        }
        assertNotSame(views[0], views[1]);
        assertSame(views[0], views[2]);
        assertSame(views[1], views[3]);
        // The keyword set on the first banner reaches the next view it hands out, and the
        // manager's keyword is then cleared.
        assertEquals("kw", views[1].localExtraParameters.get(""));
        assertNull(MA2MaxBannerViewManager.getInstance().keyWord);
        // A config with ickw 1 gets a view that is new, and the pool keeps only that one view.
        MaxAdView afterIckw = (MaxAdView) load(new MA2MaxAdapterBanner(activity, info("b1", "id", 1, "ickw"), rec)).getBannerView();
        assertFalse(Arrays.asList(views).contains(afterIckw));
        assertEquals(1, MA2MaxBannerViewManager.getInstance().maxAdViews.size());
    }

    @Test
    public void maxInterstitialShowAndEvents() {
        MA2MaxAdapterInterstitial ad = new MA2MaxAdapterInterstitial(activity, info("i1", "id"), rec);
        assertFalse(ad.isReady());
        load(ad);
        assertTrue(ad.isReady());
        String creative = ad.getCreativeID();
        ad.show();
        ad.show();
        // The first show runs shown then closed; the second fails because the ad was used up.
        assertEquals(Arrays.asList("loaded", "shown", "closed", "showFailed"), events);
        // The interstitial's custom data is the UUID followed by the creative id.
        assertEquals("uuid" + creative, MA2MaxAdapterInterstitial.interstitialAd.customData);
    }

    @Test
    public void maxRewardedShowAndReward() {
        MA2MaxAdapterRewardVideo ad = load(new MA2MaxAdapterRewardVideo(activity, info("r1", "id"), rec));
        assertTrue(ad.isReady());
        ad.show();
        assertFalse(ad.isReady());
        // A rewarded show reports shown, rewarded and closed in that order, and the ad is not
        // ready afterwards.
        assertEquals(Arrays.asList("loaded", "shown", "rewarded", "closed"), events);
    }

    @Test
    public void maxEmptyUnitIdAndType6NewUnitMakesNewAd() {
        // A config without a unit id creates no ad object and reports a load failure.
        load(new MA2MaxAdapterInterstitial(activity, info("", "id"), rec));
        assertNull(MA2MaxAdapterInterstitial.interstitialAd);
        assertEquals(Collections.singletonList("loadFailed {\"\":\"\"}"), events);
        a_2.manT = 6;
        load(new MA2MaxAdapterInterstitial(activity, info("i1", "id"), rec));
        load(new MA2MaxAdapterRewardVideo(activity, info("r1", "id"), rec));
        MaxInterstitialAd interstitial = MA2MaxAdapterInterstitial.interstitialAd;
        MaxRewardedAd rewarded = MA2MaxAdapterRewardVideo.rewardedAd;
        // Under type 6 the same unit id reuses the interstitial object; new unit ids replace both
        // ad objects, and the replaced ones are no longer ready.
        load(new MA2MaxAdapterInterstitial(activity, info("i1", "id"), rec));
        assertSame(interstitial, MA2MaxAdapterInterstitial.interstitialAd);
        load(new MA2MaxAdapterInterstitial(activity, info("i2", "id"), rec));
        load(new MA2MaxAdapterRewardVideo(activity, info("r2", "id"), rec));
        assertEquals("i2", MA2MaxAdapterInterstitial.interstitialAd.adUnitId);
        assertEquals("r2", MA2MaxAdapterRewardVideo.rewardedAd.adUnitId);
        assertFalse(interstitial.isReady() || rewarded.isReady());
    }

    @Test
    public void maxNewUnitMakesNewAdOutsideType6() {
        load(new MA2MaxAdapterInterstitial(activity, info("i1", "id"), rec));
        load(new MA2MaxAdapterRewardVideo(activity, info("r1", "id"), rec));
        // A new unit id replaces the interstitial and rewarded objects outside type 6 as well.
        load(new MA2MaxAdapterInterstitial(activity, info("i2", "id"), rec));
        load(new MA2MaxAdapterRewardVideo(activity, info("r2", "id"), rec));
        assertEquals("i2", MA2MaxAdapterInterstitial.interstitialAd.adUnitId);
        assertEquals("r2", MA2MaxAdapterRewardVideo.rewardedAd.adUnitId);
        for (int n = 0; n < 2; n++) load(new MA2MaxAdapterBanner(activity, info("b1", "id"), rec)); // fills the pool
        // With the pool full of b1 views, a b2 banner still gets a view on the b2 unit.
        MA2MaxAdapterBanner banner = load(new MA2MaxAdapterBanner(activity, info("b2", "id"), rec));
        assertEquals("b2", ((MaxAdView) banner.getBannerView()).adUnitId);
    }

    @Test
    public void maxReportingWaterfallLatencyAndPriority() throws Exception {
        a_2.manT = 6;
        // Before load, the configured priority 700 applies, getADT reports the unit id and the
        // waterfall string is empty.
        MA2MaxAdapterInterstitial ad = new MA2MaxAdapterInterstitial(activity, info("i1", "id", 700, "priority", "3", "ceil"), rec);
        assertEquals(700, ad.getPriority());
        assertEquals("{\"\":\"i1\"}", ad.getADT());
        assertEquals("", ad.getMaxWaterFall());
        load(ad);
        // After a type-6 load the ceil "3" sets priority to 3000 and getADT to 3; the loaded line
        // is the first and only waterfall entry.
        assertEquals(3000, ad.getPriority());
        assertEquals("{\"\":3}", ad.getADT());
        assertEquals(1, ad.getWaterFallLoadedLineItemOrder());
        assertEquals(1, new JSONArray(ad.getMaxWaterFall()).length());

        MaxNetworkResponseInfo failed = new MaxNetworkResponseInfo(MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD,
                new MaxMediatedNetworkInfo("a"), null, false, 40, new MaxError(204, "no fill", 3, "none", null));
        MaxNetworkResponseInfo loaded = new MaxNetworkResponseInfo(MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                new MaxMediatedNetworkInfo("b"), new Bundle(), true, 60, null);
        // A waterfall in which the first line failed and the second loaded, with 100 ms of total
        // latency.
        MaxAd twoLines = new MaxAd("i1", "c", 0.002, new MaxAdWaterfallInfo(null, 100, Arrays.asList(failed, loaded)));
        // The loaded line's position counts from 1, so the second line gives 2.
        assertEquals(2, MA2MaxAdapter.getWaterFallLoadedLineItemOrder(twoLines));
        assertEquals(100, MA2MaxAdapter.getWaterFallLatencyMs(twoLines));
        // Each line becomes one JSON entry: the error code 204 for the failed line, and the
        // latency 60 for the loaded line.
        assertEquals("[{\"\":204},{\"\":60}]", MA2MaxAdapter.getMaxWaterFall(twoLines));
    }
}
