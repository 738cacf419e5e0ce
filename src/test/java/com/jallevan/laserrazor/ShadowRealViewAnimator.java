package com.jallevan.laserrazor;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ViewAnimator shadow, which only toggles visibility, so that the real
 * ViewFlipper runs the scene slides and their end enables the incoming scene.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
