// Stand-in for Amazon APS's bid request (the APS SDK is not served here): answers at once, with a response for the
// sizes set, or with an error when no AdRegistration was made.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(DTBAdCallback callback) {
        if (null == AdRegistration.instance) {
            callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "no AdRegistration was made"));
            return;
        }
        callback.onSuccess(new DTBAdResponse(new ArrayList<>(sizes)));
    }
}
