/*
 * Stand-in for androidx.multidex, which is not served here (Google's repository is out of reach).
 * The VMs this app targets (API 21 and up) load every dex file of the app themselves, so install
 * has nothing left to do.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
