/*
 * Loads and shows ads for an Activity: loadAd proceeds only when the enabled flag is set and
 * Google Play services reports SUCCESS. It then builds one request builder, picks the banner's
 * slide-in direction, starts an interstitial and a banner from it, and creates a WazzAdvertising
 * instance. The banner slides into view once it has loaded, and the interstitial reloads each time
 * it closes so another one is waiting. showInterstitial prefers the WazzAdvertising ad and falls
 * back to the interstitial. onResume, onPause and onDestroy forward to the banner and do nothing
 * while no banner was found.
 */
package com.jallevan.laserrazor;

import android.app.Activity;
import android.content.Context;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.wazzapps.sdk.WazzAdvertising;

public class AdManager {
    public static final int BANNER_POSITION_TOP = 0;
    public static final boolean debug = false;
    /**
     * Read only inside loadAd, so calling setEnabled after a load neither removes nor stops ads
     * already requested.
     */
    private boolean isAdEnabled;

    private String[] mTestDevices = {
            "BC1F16A5CBADCDFCCF25F4A0026394F4"
    };
    private AdView mAdView;
    private InterstitialAd mInterstitial;

    private float mSlideInFrom;
    private float mSlideInTo;

    private WazzAdvertising wazzAd;


    public AdManager(boolean enable) {
        isAdEnabled = enable;
    }

    public void setEnabled(boolean enabled) {
        isAdEnabled = enabled;
    }

    public AdManager loadAd(Context context, int adViewId) {
        // -1 matches no case in setBannerPos, so this banner slides in from below.
        return loadAd(context, adViewId, -1);
    }

    public AdManager loadAd(Context context, int adViewId, int bannerPosition) {
        // The context must be an Activity, because both the banner lookup and the WazzAdvertising
        // constructor cast it.
        if (isAdEnabled && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            final AdRequest.Builder adRequstBuilder = new AdRequest.Builder();

            addTestDevices(adRequstBuilder);

            // Must run before initBannerAd so that mSlideInFrom and mSlideInTo are set before
            // onAdLoaded reads them.
            setBannerPos(bannerPosition);
            
            initInterstitialAd(context, adRequstBuilder.build());
            initBannerAd(context, adRequstBuilder.build(), adViewId);

            wazzAd = new WazzAdvertising((Activity)context);
            wazzAd.loadAd();
        }
        return this;
    }

    private void initBannerAd(Context context, final AdRequest adRequest, int adViewId) {
        mAdView = (AdView) ((Activity) context).findViewById(adViewId);
        if (mAdView != null) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Offsets are fractions of the banner's own height. For the top position the
                    // banner starts one height above (-1) and ends at 0; otherwise it starts one
                    // height below (1).
                    TranslateAnimation ta = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, mSlideInFrom,
                            TranslateAnimation.RELATIVE_TO_SELF, mSlideInTo
                    );
                    ta.setDuration(400);
                    // Keeps the banner at its end position after the 400 ms animation instead of
                    // snapping back.
                    ta.setFillAfter(true);
                    mAdView.startAnimation(ta);
                }
            });
            mAdView.loadAd(adRequest);
        }
    }

    private void initInterstitialAd(Context context, final AdRequest adRequest) {
        mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(context.getString(R.string.ad_banner_id_interstitial));
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reuses the same request so the next interstitial starts loading as soon as the
                // shown one closes.
                mInterstitial.loadAd(adRequest);
            }
        });
        mInterstitial.loadAd(adRequest);
    }

    private void setBannerPos(int bannerPosition) {
        switch (bannerPosition) {
            case BANNER_POSITION_TOP:
                mSlideInFrom = -1;
                mSlideInTo = 0;
                break;
            default:
                mSlideInFrom = 1;
                mSlideInTo = 0;
                break;
        }
    }

    private void addTestDevices(AdRequest.Builder adRequstBuilder) {
    }
    
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void showInterstitial() {
        if (wazzAd != null && wazzAd.isAdReady())
            wazzAd.showAd();
        else if (mInterstitial != null && mInterstitial.isLoaded())
            mInterstitial.show();
    }



}
