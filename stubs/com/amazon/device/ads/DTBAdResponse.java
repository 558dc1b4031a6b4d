// Stand-in for Amazon APS's bid response (the APS SDK is not served here): the requested sizes, and for each a
// price point made of its size and slot id.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) {
        this.sizes = sizes;
    }

    public List<DTBAdSize> getDTBAds() { return sizes; }

    public String getPricePoints(DTBAdSize size) {
        return size.width + "x" + size.height + ":" + size.slotUUID;
    }
}
