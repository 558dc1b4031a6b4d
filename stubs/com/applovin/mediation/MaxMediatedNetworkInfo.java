// Stand-in for AppLovin MAX's mediated network info (the MAX SDK is not served here): a network's name.
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    private final String name;

    public MaxMediatedNetworkInfo(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
