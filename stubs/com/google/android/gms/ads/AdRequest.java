package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads service's ad request: the real ad service is not rebuilt here.
 * A request carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
