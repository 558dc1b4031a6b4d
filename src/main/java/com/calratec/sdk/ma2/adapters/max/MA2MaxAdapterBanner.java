/*
 * Loads MAX banners through one cached MaxAdView held by a shared manager singleton. doLoad first
 * rejects an empty unit ID. It then uses the static lastUnitId and the ickw setting to decide
 * whether the cached view must be cleared, and creates and registers a new view when none is
 * cached. Finally it points the view's listener at this adapter and starts the load. Callbacks
 * write maxAd and maxError and forward load, failure, close, click and show-failure events to the
 * AdLoadListener, and the latest caller of doLoad receives the callbacks of the shared view.
 */
package com.calratec.sdk.ma2.adapters.max;

import listener.AdLoadListener;

import executor.AdHealthExecutor;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.calratec.sdk.base.MJSDK;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter.InitCallback;
import com.facebook.m.t.s.a_2;
import com.calvenex.zombie.townsurvival.StringDecoder;

import org.json.JSONObject;

public final class MA2MaxAdapterBanner extends MA2MaxAdapter {

  /**
   * Holds the view from the last doLoad, which may be the same object other adapter instances
   * used.
   */
  public MaxAdView maxAdView = null;
  /**
   * Static, so a unit ID recorded by any instance decides whether the next load reuses the cached
   * view.
   */
  public static String lastUnitId = "";

  @Override
  public void destroyBannerView() {

  }

  public MA2MaxAdapterBanner(Activity activity, MA2AdapterInfo adapterInfo, AdLoadListener listener) {
    super(activity, adapterInfo, listener);
  }

  @Override
  public final void doLoad() {
    // The value 6 selects the branch that also applies the ceil extra parameter.
    int manType = a_2.getManT();
    if (6 == manType) {
      // A null or empty unit ID fails at once with code -9999, before any view is touched.
      if (null == adapterInfo.id || adapterInfo.id.isEmpty()) {
          JSONObject error = new JSONObject();
          try {
              error.put(StringDecoder.decode(""), -9999);
                  error.put(StringDecoder.decode(""), StringDecoder.decode(""));
          } catch (Exception ignored) {
          }
          listener.onAdLoadFailed(this, error.toString());
          return;
      }
        // With the same unit ID, the cached view is kept unless ickw is positive; a different or
        // null last ID always clears it.
        if (lastUnitId != null && adapterInfo.id.contentEquals(lastUnitId)) {
            if (adapterInfo.ickw != null && adapterInfo.ickw > 0) {
                MA2MaxBannerViewManager.getInstance().clearMaxAdView();
                lastUnitId = adapterInfo.id;
            }
        }else{
            MA2MaxBannerViewManager.getInstance().clearMaxAdView();
            lastUnitId = adapterInfo.id;
        }

      // Null after clearing, so a fresh view is built for this unit ID; auto refresh is stopped,
      // so new banners are fetched only through loadAd.
      maxAdView = MA2MaxBannerViewManager.getInstance().getMaxAdView();
      if (null == maxAdView) {
        maxAdView = new MaxAdView(adapterInfo.id, activityRef.get());
        maxAdView.setExtraParameter(StringDecoder.decode(""),
                                    StringDecoder.decode(""));
        maxAdView.setExtraParameter(StringDecoder.decode(""), StringDecoder.decode(""));
        maxAdView.stopAutoRefresh();
        MA2MaxBannerViewManager.getInstance().addMaxAdView(maxAdView);
      }
      // With a ceil set and ad health on, the ceil is also reported on the AdHealthExecutor
      // together with adapterUUID and the unit ID.
      if (adapterInfo.ceil != null) {
        maxAdView.setExtraParameter(StringDecoder.decode(""), adapterInfo.ceil);
        if (MJSDK.getIsUseAdHealth()) {
          AdHealthExecutor.getInstance()
                  .execute(() -> a_2.aHlMxCl(adapterUUID, 1, adapterInfo.id,
                                             adapterInfo.ceil));
        }
      }
    } else {
      if (null == adapterInfo.id || adapterInfo.id.isEmpty()) {
          JSONObject error = new JSONObject();
          try {
              error.put(StringDecoder.decode(""), -9999);
                  error.put(StringDecoder.decode(""), StringDecoder.decode(""));
          } catch (Exception ignored) {
          }
          listener.onAdLoadFailed(this, error.toString());
          return;
      }
      // Clears the view on a null or different last ID or on a positive ickw; lastUnitId is then
      // recorded on every path.
      if (lastUnitId == null || !adapterInfo.id.contentEquals(lastUnitId) || (adapterInfo.ickw != null && adapterInfo.ickw > 0)) {
        MA2MaxBannerViewManager.getInstance().clearMaxAdView();
      }
      lastUnitId = adapterInfo.id;

      maxAdView = MA2MaxBannerViewManager.getInstance().getMaxAdView();
      if (null == maxAdView) {
        maxAdView = new MaxAdView(adapterInfo.id, activityRef.get());
        maxAdView.setExtraParameter(StringDecoder.decode(""),
                                    StringDecoder.decode(""));
        maxAdView.stopAutoRefresh();
        maxAdView.setExtraParameter(StringDecoder.decode(""), StringDecoder.decode(""));
        MA2MaxBannerViewManager.getInstance().addMaxAdView(maxAdView);
      }
    }
    maxAdView.setCustomData(a_2.gMxCsDai(adapterUUID));
    // Set on every load, replacing the listener of a reused view so that its callbacks reach this
    // adapter.
    maxAdView.setListener(new MaxAdViewAdListener() {
        @Override
      public void onAdLoaded(final MaxAd ad) {
        maxAd = ad;
          listener.onAdLoaded(MA2MaxAdapterBanner.this);
      }

        @Override
      public void onAdLoadFailed(String adUnitId, MaxError error) {
          // Clearing maxAd lets the waterfall getters fall back to this error's waterfall.
          maxAd = null;
        maxError = error;
        JSONObject item = new JSONObject();
        try {
            item.put(StringDecoder.decode(""), error.getCode());
                item.put(StringDecoder.decode(""), error.getMessage());
        } catch (Exception ignored) {
        }
          listener.onAdLoadFailed(MA2MaxAdapterBanner.this, item.toString());
      }

        @Override
      public void onAdDisplayed(MaxAd ad) {

      }

        @Override
      public void onAdHidden(MaxAd ad) {
          // Hiding the banner is reported to the listener as a close.
          listener.onAdClosed(MA2MaxAdapterBanner.this);
      }

        @Override
      public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // maxAd is kept, so the getters still report the ad, while the code, message and mediated
        // network code and message go to onAdShowFailed.
        maxError = error;
        JSONObject item = new JSONObject();
        try {
          item.put(StringDecoder.decode(""), error.getCode());
            item.put(StringDecoder.decode(""), error.getMessage());
          item.put(StringDecoder.decode(""), error.getMediatedNetworkErrorCode());
          item.put(StringDecoder.decode(""), error.getMediatedNetworkErrorMessage());
        } catch (Exception ignored) {
        }
          listener.onAdShowFailed(MA2MaxAdapterBanner.this, item.toString());
      }

        @Override
      public void onAdClicked(MaxAd ad) {
          listener.onAdClicked(MA2MaxAdapterBanner.this);
      }

        @Override
      public void onAdExpanded(MaxAd ad) {
      }

        @Override
      public void onAdCollapsed(MaxAd ad) {
      }
    });
    // Cleared after the listener is set and before loadAd, so the getters report nothing from an
    // earlier load until a callback arrives.
    maxAd = null;
    maxError = null;
    // The keyword reaches the manager only when set, and it is consumed so that later loads do not
    // reuse it.
    if (keyword != null) {
      MA2MaxBannerViewManager.getInstance().setKeyWord(keyword);
    }
    keyword = null;
    maxAdView.loadAd();
  }

  @Override
  public final void initSDK(InitCallback callback) {
    // Reports success at once; the adapter itself does no SDK setup.
    callback.onResult(Boolean.TRUE);
  }

  @Override
  public View getBannerView() {
    // Null until the first doLoad.
    return maxAdView;
  }
}
