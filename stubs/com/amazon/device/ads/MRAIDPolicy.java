// Stand-in for Amazon APS's MRAID policy (the APS SDK is not served here).
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }
