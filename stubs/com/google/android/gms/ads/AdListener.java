package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads service's ad listener: the real ad service is not rebuilt here.
 * Each callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
