package com.facebook.m.t.s;

import com.calratec.sdk.utils.LogUtil;

public class a_2 {
    // Mediation type, set by the mediation layer.
    public static int manT = 0;

    public static int getManT() {
        return manT;
    }

    // Reports the floor ("ceil") used for a MAX load.
    public static void aHlMxCl(String uuid, int adType, String unitId, String ceil) {
        LogUtil.logInfoFormat(uuid, adType, unitId, ceil);
    }

    // The custom data that MAX carries for this id.
    public static String gMxCsDai(String id) {
        return null == id ? "" : id;
    }
}
