package org.wazzapps.sdk;

/**
 * Stand-in for the WazzApps ad SDK's tracked activity: the real ad service is not rebuilt here.
 */
public interface WazzTrackedActivity {
    String getActivityName();
}
