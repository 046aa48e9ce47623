// Stand-in for the ad service's InterstitialAd: the service can't be reached here and is not
// rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad that reaches no network: loadAd makes it ready at once, and show() on a ready
 * one counts a show and closes it at once through the listener. show() on one that isn't ready
 * does nothing. The unit id goes unused.
 */
public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;
    private int shownCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        if (adListener != null) {
            // Called inside show(), unlike the real ad, which waits for the user to close it.
            adListener.onAdClosed();
        }
    }

    /** How many ads were shown; for tests. */
    public int getShownCount() {
        return shownCount;
    }
}
