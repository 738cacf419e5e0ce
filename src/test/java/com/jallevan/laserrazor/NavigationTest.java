/*
 * Checks moving between scenes through the flipper: which child is displayed, mCurrentSceneIndex,
 * which scene has its UI enabled, how the back and menu keys act, and that pausing and resuming
 * the activity keeps the current scene and its photo.
 */
package com.jallevan.laserrazor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

/**
 * Start, going forward and back, and pausing and resuming the activity.
 */
public class NavigationTest extends SceneTest {

    @Test
    public void startShowsTheStartSceneInTheFlipperOfAllScenes() {
        assertNotNull(activity.getSupportActionBar());
        // All six scenes are children of the flipper from launch, and child 0 shows first.
        assertEquals(6, activity.mSceneFlipper.getChildCount());
        assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
        assertTrue(view(0, R.id.but_start).isShown());
        assertNotNull(activity.findViewById(R.id.down_ad_banner).getAnimation());
    }

    @Test
    public void startButtonSlidesToThePhotoChooserWithOkHidden() {
        click(0, R.id.but_start);

        assertEquals(1, activity.mCurrentSceneIndex);
        assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
        assertTrue(activity.mSceneList[1].isUiEnabled());
        assertFalse(activity.mSceneList[0].isUiEnabled());
        // OK stays hidden while the chooser has no photo.
        assertEquals(View.GONE, view(1, R.id.but_ok).getVisibility());
    }

    @Test
    public void aNewStartDropsThePhotoButBackFromTheEditSceneKeepsIt() {
        takePhoto(photo(200, 100));
        click(1, R.id.but_ok);
        click(2, R.id.beard1);
        click(3, R.id.but_back);
        activity.onBackPressed();
        // Each onBackPressed is followed by idle so the slide ends and its end enables the
        // incoming scene.
        idle();
        assertEquals(View.VISIBLE, view(1, R.id.but_ok).getVisibility());

        activity.onBackPressed();
        idle();
        // The start button sets recycleBitmapOnShow, so showing the chooser again recycles the old
        // photo and hides OK, unlike arriving back from scene 2.
        click(0, R.id.but_start);
        assertEquals(View.GONE, view(1, R.id.but_ok).getVisibility());
        assertTrue(((FragmentPhotoChooserScene)activity.mSceneList[1]).mPhotoBitmap.isRecycled());
    }

    @Test
    public void backGoesOneSceneBackAndLeavesFromTheStartScene() {
        click(0, R.id.but_start);
        click(1, R.id.but_back);
        assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
        assertTrue(activity.mSceneList[0].isUiEnabled());
        // The menu key is consumed, returning true, and must not finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseHidesTheCurrentSceneAndResumeShowsItAgain() {
        takePhoto(photo(200, 100));
        Bitmap shown = ((FragmentPhotoChooserScene)activity.mSceneList[1]).mPhotoBitmap;

        controller.pause();
        // Pausing disables the current scene's UI.
        assertFalse(activity.mSceneList[1].isUiEnabled());
        controller.resume();
        idle();

        assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
        assertTrue(activity.mSceneList[1].isUiEnabled());
        assertEquals(View.VISIBLE, view(1, R.id.but_ok).getVisibility());
        // The very same Bitmap object, so resuming does not decode the photo again.
        assertSame(shown, shownBitmap(1, R.id.photo_preview));
    }
}
