// Stand-in for AppLovin MAX's loaded ad (the MAX SDK is not served here): what the stand-in auction gave a unit.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String creativeId;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, String creativeId, double revenue, MaxAdWaterfallInfo waterfall) {
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.waterfall = waterfall;
    }

    public String getAdUnitId() { return adUnitId; }

    public String getCreativeId() { return creativeId; }

    public String getAdReviewCreativeId() { return Integer.toHexString(creativeId.hashCode()); }

    public double getRevenue() { return revenue; }

    public MaxAdWaterfallInfo getWaterfall() { return waterfall; }

    // The network and placement of the response that loaded.
    private MaxNetworkResponseInfo loaded() {
        for (MaxNetworkResponseInfo response : waterfall.getNetworkResponses()) {
            if (MaxNetworkResponseInfo.AdLoadState.AD_LOADED == response.getAdLoadState()) {
                return response;
            }
        }
        return null;
    }

    public String getNetworkName() { return loaded().getMediatedNetwork().getName(); }

    public String getNetworkPlacement() { return loaded().getCredentials().getString("placement_id"); }
}
