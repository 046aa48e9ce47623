// Stand-in for the ad service's AdSize: the service can't be reached here and is not rebuilt.
package com.google.android.gms.ads;

/** Banner size; the stand-in only names the one size that the app asks for. */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
