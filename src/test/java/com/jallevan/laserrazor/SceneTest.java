package com.jallevan.laserrazor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does, from the manifest's launcher intent, and walks the scenes as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public abstract class SceneTest {
    protected ActivityController<? extends Activity> controller;
    protected SceneControllerActivity activity;

    @Before
    public void launch() throws Exception {
        // As on a device, the public folders lie inside the external storage that FileProvider
        // serves; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test starts the app anew, as a new process does; FileProvider's cached roots would
        // still name the storage of the test before.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>)roots.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        controller = Robolectric.buildActivity(main, launcher).setup();
        activity = (SceneControllerActivity)controller.get();
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    protected View view(int scene, int id) {
        return activity.mSceneList[scene].findViewById(id);
    }

    protected void click(int scene, int id) {
        view(scene, id).performClick();
        idle();
    }

    /**
     * From the start scene through the camera to the photo chooser holding the given photo.
     */
    protected void takePhoto(Bitmap photo) {
        click(0, R.id.but_start);
        click(1, R.id.but_camera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
    }

    /**
     * Through the photo chooser and the beard chooser to the edit scene with the given thumbnail's
     * beard.
     */
    protected void chooseBeard(int thumbnailId) {
        takePhoto(photo(480, 360));
        click(1, R.id.but_ok);
        click(2, thumbnailId);
    }

    protected Bitmap shownBitmap(int scene, int id) {
        return ((BitmapDrawable)((ImageView)view(scene, id)).getDrawable()).getBitmap();
    }

    protected static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 190, 160));
        return photo;
    }
}
