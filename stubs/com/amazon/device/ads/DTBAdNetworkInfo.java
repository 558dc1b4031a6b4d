// Stand-in for Amazon APS's mediation network info (the APS SDK is not served here).
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
