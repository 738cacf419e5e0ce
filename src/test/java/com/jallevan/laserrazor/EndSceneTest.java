/*
 * Reaches the end scene without a cut via toEndScene, presses its save and share buttons, and
 * reads the results from Robolectric's shadows: the toast, the next started activity, registered
 * resolve infos and the files in external storage. Shared images are read back through the content
 * resolver from the FileProvider Uri carried in the intent.
 */
package com.jallevan.laserrazor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving and sharing the 720x720 before and after image.
 */
public class EndSceneTest extends SceneTest {

    @Test
    public void saveWritesTheImageIntoThePicturesFolder() throws Exception {
        toEndScene();
        click(5, R.id.but_save);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.imgs_folder));
        File[] saved = folder.listFiles();
        // Expecting exactly one file assumes the folder held nothing before this press; the saved
        // image must be 720 by 720.
        assertEquals(1, saved.length);
        try (InputStream in = new FileInputStream(saved[0])) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertEquals(720, image.getWidth());
            assertEquals(720, image.getHeight());
        }
        // The toast appears only when saveImage returned a file.
        assertEquals(activity.getString(R.string.saved_img), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesGoToTheirAppsWithTextAndImage() throws Exception {
        toEndScene();
        String text = activity.getString(R.string.share_string).replace("$", activity.getString(R.string.share_url));
        int[] buttons = { R.id.but_insta, R.id.but_tw, R.id.but_vk };
        String[] apps = { Sharer.INSTAGRAM_PACKAGE, Sharer.TWITTER_PACKAGE, Sharer.VK_PACKAGE };
        for (int i = 0; i < buttons.length; i++) {
            // Registering an activity for this exact send intent lets Sharer's resolveActivity
            // find the app, so the intent is started directly with its package instead of through
            // a chooser.
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(apps[i]);
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = apps[i];
            app.activityInfo.name = apps[i] + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app);

            click(5, buttons[i]);
            Intent shared = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals(apps[i], shared.getPackage());
            assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
            assertSharedImage(shared);
        }
    }

    @Test
    public void shareGoesToAChooserForAnyAppOrWhenTheAppIsMissing() throws Exception {
        toEndScene();
        // but_othere shares with no app named, and this test registers no app for VK, so both end
        // in a chooser whose wrapped intent had its package cleared.
        for (int button : new int[] { R.id.but_othere, R.id.but_vk }) {
            click(5, button);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(null, shared.getPackage());
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.share_url)));
            assertSharedImage(shared);
        }
    }

    private void toEndScene() {
        chooseBeard(R.id.beard1);
        // OK in scene 3 and then in scene 4 reaches scene 5 with no stroke drawn.
        click(3, R.id.but_ok);
        click(4, R.id.but_ok);
    }

    private void assertSharedImage(Intent shared) throws Exception {
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content scheme and the read-grant flag let the receiving app open the file; opening
        // it here works because launch put the pictures folder inside the storage FileProvider
        // serves.
        assertEquals("content", image.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertNotNull(bitmap);
            assertEquals(720, bitmap.getWidth());
        }
    }
}
