// Stand-in for the ad service's AdListener: the service can't be reached here and is not rebuilt.
package com.google.android.gms.ads;

/** Callbacks of an interstitial; the stand-in InterstitialAd calls onAdClosed after a show. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
