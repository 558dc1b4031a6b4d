/*
 * Holds a pool of MaxAdView banners in one eagerly created static instance. Views are added until
 * bannerCount is reached, and getMaxAdView then hands them out in rotation. A pending keyword is
 * applied to every view, either at once through setKeyWord or when the pool fills.
 */
package com.calratec.sdk.ma2.adapters.max;

import com.applovin.mediation.ads.MaxAdView;
import com.calvenex.zombie.townsurvival.StringDecoder;

import java.util.ArrayList;

public final class MA2MaxBannerViewManager {
    public static MA2MaxBannerViewManager instance = new MA2MaxBannerViewManager();

    public short bannerCount = 2;
    public short nextIndex = 0;
    public Object keyWord;

    public ArrayList<MaxAdView> maxAdViews = new ArrayList<>();

    public static MA2MaxBannerViewManager getInstance() {
        return instance;
    }

    public void setBannerCount(short bannerCount) {
        this.bannerCount = bannerCount;
    }

    public void addMaxAdView(MaxAdView maxAdView) {
        maxAdViews.add(maxAdView);
        // The keyword is applied only once the pool is full and is then cleared, so it is not
        // applied again.
        if (maxAdViews.size() >= bannerCount && null != keyWord) {
            for (MaxAdView adView : maxAdViews) {
                adView.setLocalExtraParameter(StringDecoder.decode(""), keyWord);
            }
            keyWord = null;
        }
    }

    public MaxAdView getMaxAdView() {
        // Returns null until bannerCount views exist. With count 2 and views A and B, calls return
        // A, B, then A after nextIndex resets from 2 to 0. Views beyond bannerCount are never
        // returned.
        if (maxAdViews.size() >= bannerCount) {
            if (nextIndex >= bannerCount) {
                nextIndex = 0;
            }
            return maxAdViews.get(nextIndex++);
        }
        return null;
    }

    public void clearMaxAdView() {
        nextIndex = 0;
        for (MaxAdView maxAdView : maxAdViews) {
            maxAdView.setListener(null);
        }
        maxAdViews.clear();
    }

    public void setKeyWord(Object obj) {
        // A null argument is ignored, so setKeyWord cannot clear a stored keyword.
        if (null == obj) {
            return;
        }
        this.keyWord = obj;
        for (MaxAdView adView : maxAdViews) {
            adView.setLocalExtraParameter(StringDecoder.decode(""), keyWord);
        }
    }
}
