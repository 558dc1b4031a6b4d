package com.calratec.sdk.base;

public class MJSDK {
    // Set by the mediation layer.
    public static boolean isUseAdHealth = false;

    public static boolean getIsUseAdHealth() {
        return isUseAdHealth;
    }
}
