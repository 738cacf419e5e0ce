/*
 * Feeds the photo chooser (scene 1) camera and gallery results through Robolectric's receiveResult
 * and checks the bitmap in photo_preview, its image matrix, the OK button's visibility and the
 * error toast. The camera returns a Bitmap in the "data" extra; the gallery returns a Uri whose
 * bytes are registered with the shadow content resolver.
 */
package com.jallevan.laserrazor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Getting the photo from the camera or the gallery, and turning it.
 */
public class PhotoChooserTest extends SceneTest {

    @Test
    public void cameraPhotoIsShrunkToThePreviewWidthAndCentred() {
        // A 480x360 photo is 4:3, so it is shrunk to the preview width w with height w*3/4; on a
        // 360-px-wide preview that is 360x270. The image matrix must then map the bitmap's middle
        // onto the view's middle within half a pixel.
        takePhoto(photo(480, 360));

        ImageView preview = (ImageView)view(1, R.id.photo_preview);
        Bitmap shown = shownBitmap(1, R.id.photo_preview);
        assertEquals(preview.getWidth(), shown.getWidth());
        assertEquals(preview.getWidth() * 3 / 4, shown.getHeight());
        float[] centre = { shown.getWidth() / 2f, shown.getHeight() / 2f };
        preview.getImageMatrix().mapPoints(centre);
        assertEquals(preview.getWidth() / 2f, centre[0], 0.5f);
        assertEquals(preview.getHeight() / 2f, centre[1], 0.5f);
        assertEquals(View.VISIBLE, view(1, R.id.but_ok).getVisibility());
    }

    @Test
    public void cameraResultWithoutBitmapShowsTheError() {
        click(0, R.id.but_start);
        click(1, R.id.but_camera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // RESULT_OK with an intent that has no "data" extra must give the error and keep OK
        // hidden.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.err_capture_img), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(1, R.id.but_ok).getVisibility());
    }

    @Test
    public void galleryImageIsDecodedAndShown() {
        Intent chooser = openGallery();
        // The chooser wraps a GET_CONTENT intent and offers a PICK intent as its first initial
        // intent.
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent pick = (Intent)chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo(120, 90).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/1");
        // The PNG bytes of a 120x90 photo are served for this Uri, and the photo is shown at its
        // decoded width of 120.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));

        assertEquals(120, shownBitmap(1, R.id.photo_preview).getWidth());
        assertEquals(View.VISIBLE, view(1, R.id.but_ok).getVisibility());
    }

    @Test
    public void galleryUriThatCannotBeOpenedOrDecodedShowsTheError() {
        Intent chooser = openGallery();
        // A file Uri to a file that does not exist cannot be opened.
        Uri missing = Uri.fromFile(new File("missing.png"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(missing));
        assertEquals(activity.getString(R.string.err_capture_img), ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion sees only a toast made by the second result.
        ShadowToast.reset();
        Uri notAnImage = Uri.parse("content://media/external/images/media/2");
        // Three bytes that open fine but do not decode as an image.
        shadowOf(activity.getContentResolver()).registerInputStream(notAnImage, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(notAnImage));
        assertEquals(activity.getString(R.string.err_capture_img), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(1, R.id.but_ok).getVisibility());
    }

    @Test
    public void rotateTurnsThePhotoByAQuarterAPressOnceAPhotoIsThere() {
        click(0, R.id.but_start);
        // With no photo yet, rotate leaves the matrix at identity.
        click(1, R.id.but_rotate);
        assertTrue(((ImageView)view(1, R.id.photo_preview)).getImageMatrix().isIdentity());

        takePhoto(photo(480, 360));
        click(1, R.id.but_rotate);
        // Each press adds 90 degrees; after two presses atan2 may give 180 or -180, hence the
        // absolute value, and four presses return to 0.
        assertEquals(90, angle(), 0.01);
        click(1, R.id.but_rotate);
        assertEquals(180, Math.abs(angle()), 0.01);
        click(1, R.id.but_rotate);
        click(1, R.id.but_rotate);
        assertEquals(0, angle(), 0.01);
    }

    private Intent openGallery() {
        click(0, R.id.but_start);
        click(1, R.id.but_gallery);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    private double angle() {
        float[] values = new float[9];
        ((ImageView)view(1, R.id.photo_preview)).getImageMatrix().getValues(values);
        // atan2 of MSKEW_Y and MSCALE_X, the sine and cosine each multiplied by the scale, gives
        // the angle whatever the scale.
        return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }
}
