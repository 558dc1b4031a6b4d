// Stand-in for AppLovin MAX's waterfall info (the MAX SDK is not served here): the responses of one load.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final String testName;
    private final long latencyMillis;
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(String testName, long latencyMillis, List<MaxNetworkResponseInfo> networkResponses) {
        this.testName = testName;
        this.latencyMillis = latencyMillis;
        this.networkResponses = networkResponses;
    }

    public String getTestName() { return testName; }

    public long getLatencyMillis() { return latencyMillis; }

    public List<MaxNetworkResponseInfo> getNetworkResponses() { return networkResponses; }
}
