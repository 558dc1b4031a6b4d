// Stand-in for Amazon APS's mediation network names (the APS SDK is not served here).
package com.amazon.device.ads;

public enum DTBAdNetwork { MAX }
