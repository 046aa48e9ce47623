// Stand-in for the ad service's AdRequest: the service can't be reached here and is not rebuilt.
package com.google.android.gms.ads;

/** An ad request with no targeting; it carries nothing. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
