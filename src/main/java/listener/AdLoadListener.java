/*
 * The callbacks an ad adapter makes for load, show, click, close and reward; the two failure
 * callbacks also carry an error string, and onRewarded names no adapter.
 */
package listener;

import com.calratec.sdk.ma2.adapters.MA2BaseAdapter;

public interface AdLoadListener {
    void onAdLoaded(MA2BaseAdapter adapter);

    void onAdLoadFailed(MA2BaseAdapter adapter, String error);

    void onAdShown(MA2BaseAdapter adapter);

    void onAdClosed(MA2BaseAdapter adapter);

    void onAdShowFailed(MA2BaseAdapter adapter, String error);

    void onAdClicked(MA2BaseAdapter adapter);

    void onRewarded();
}
