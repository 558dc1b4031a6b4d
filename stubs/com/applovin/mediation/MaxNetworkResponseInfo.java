// Stand-in for AppLovin MAX's network response info (the MAX SDK is not served here): one line of a waterfall.
package com.applovin.mediation;

import android.os.Bundle;

/**
 * A class with a public constructor here; in AppLovin MAX this is an interface whose values the
 * SDK supplies.
 */
public class MaxNetworkResponseInfo {
    public enum AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }

    private final AdLoadState adLoadState;
    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final Bundle credentials;
    private final boolean bidding;
    private final long latencyMillis;
    private final MaxError error;

    public MaxNetworkResponseInfo(AdLoadState adLoadState, MaxMediatedNetworkInfo mediatedNetwork, Bundle credentials,
                                  boolean bidding, long latencyMillis, MaxError error) {
        this.adLoadState = adLoadState;
        this.mediatedNetwork = mediatedNetwork;
        this.credentials = credentials;
        this.bidding = bidding;
        this.latencyMillis = latencyMillis;
        this.error = error;
    }

    public AdLoadState getAdLoadState() { return adLoadState; }

    public MaxMediatedNetworkInfo getMediatedNetwork() { return mediatedNetwork; }

    public Bundle getCredentials() { return credentials; }

    public boolean isBidding() { return bidding; }

    public long getLatencyMillis() { return latencyMillis; }

    public MaxError getError() { return error; }
}
