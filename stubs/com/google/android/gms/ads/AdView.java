// Stand-in for the ad service's AdView: the service can't be reached here and is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Banner view that keeps its size and unit id; it reaches no network and draws no ad. */
public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }
}
