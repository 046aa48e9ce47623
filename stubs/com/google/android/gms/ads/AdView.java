// Stand-in for the ad service's AdView: the service can't be reached here and is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Banner view that reaches no network and draws no ad; its size and unit id go unused. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
