// Stand-in for AppLovin MAX's reward (the MAX SDK is not served here): the adapters only pass it on.
package com.applovin.mediation;

public class MaxReward {
}
