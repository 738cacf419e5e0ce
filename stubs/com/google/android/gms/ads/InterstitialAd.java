package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads service's interstitial: the real ad service is not rebuilt
 * here. It is loaded after loadAd; show displays nothing and reports the ad as closed.
 */
public class InterstitialAd {
    private AdListener mAdListener;
    private boolean isLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        isLoaded = true;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void show() {
        isLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
