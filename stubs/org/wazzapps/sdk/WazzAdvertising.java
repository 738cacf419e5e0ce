package org.wazzapps.sdk;

import android.app.Activity;

/**
 * Stand-in for the WazzApps ad SDK's advertising: the real ad service is not rebuilt here. Its ad
 * is never ready, so nothing is ever shown.
 */
public class WazzAdvertising {

    public WazzAdvertising(Activity activity) {
    }

    public void loadAd() {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
