// Stand-in for Amazon APS's registration (the APS SDK is not served here): the app key and settings of the one
// registration, which DTBAdRequest needs before it loads.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public static AdRegistration instance;
    static boolean logging;
    static boolean testing;
    static boolean geoLocation;
    static String[] mraidVersions;
    static MRAIDPolicy mraidPolicy;
    static DTBAdNetworkInfo adNetworkInfo;

    public final String appKey;
    public final Context context;

    private AdRegistration(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (null == instance || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey, context);
        }
        return instance;
    }

    public static void enableLogging(boolean enable) { logging = enable; }

    public static void enableTesting(boolean enable) { testing = enable; }

    public static void useGeoLocation(boolean use) { geoLocation = use; }

    public static void setMRAIDSupportedVersions(String[] versions) { mraidVersions = versions; }

    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { adNetworkInfo = info; }
}
