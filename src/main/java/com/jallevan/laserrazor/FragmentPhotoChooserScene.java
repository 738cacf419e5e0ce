/*
 * Lets the user pick a photo with the camera or from the gallery, shows it centred and fitted in a
 * preview, and rotates it in 90-degree steps. The intents are started through the activity, and
 * their results come back through onGotPhoto. onGotPhoto downscales the photo to the preview
 * width, replaces and recycles the previous bitmap, and resets the rotation. The preview size and
 * centre are set in onLayoutInflated; until then they are zero, and both rescaling and matrix
 * fitting read them. The OK button becomes visible once a photo is received.
 */
package com.jallevan.laserrazor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FragmentPhotoChooserScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {

    /**
     * The activity's onActivityResult compares against these codes to route camera and gallery
     * results back here.
     */
    public static final int CAM_REQUEST = 3243;
    public static final int GAL_REQUEST = 4012;

    public Bitmap mPhotoBitmap;
    public ImageView mPhotoPreview;

    public ImageView mButGallery;
    public ImageView mButCamera;
    public ImageView mButRotate;
    public ImageButton mButOk;

    /**
     * Starts as the preview's own image matrix and is rebuilt from scratch on every apply.
     */
    public Matrix previewMatrix;
    /**
     * Current rotation in degrees, kept to 0, 90, 180 or 270.
     */
    private float rotateAngle;

    private boolean gotPhoto;
    /**
     * When true, a non-resuming show clears the preview, recycles the photo and hides OK.
     */
    public boolean recycleBitmapOnShow;

    private float previewWidth;
    private float previewHeight;

    private float previewPivotX;
    private float previewPivotY;

    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_photochooser_scene, container, true);

        v.findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        mButOk = (ImageButton)v.findViewById(R.id.but_ok);
        mButOk.setOnClickListener(this);
        mPhotoPreview = (ImageView)v.findViewById(R.id.photo_preview);
        previewMatrix = mPhotoPreview.getImageMatrix();
        mButGallery = (ImageView)v.findViewById(R.id.but_gallery);
        mButCamera = (ImageView)v.findViewById(R.id.but_camera);
        mButRotate = (ImageView)v.findViewById(R.id.but_rotate);
        mButGallery.setOnClickListener(this);
        mButCamera.setOnClickListener(this);
        mButRotate.setOnClickListener(this);
    }

    @Override
    public void onSceneShow(boolean isResuming) {
        if (!isResuming && recycleBitmapOnShow) {
            // The view is cleared before the bitmap is recycled, so the preview no longer holds
            // the recycled bitmap.
            mPhotoPreview.setImageBitmap(null);
            U.bitmap.recycleBitmap(mPhotoBitmap);
            gotPhoto = false;
            mButOk.setVisibility(View.GONE);
        }
    }

    /**
     * The new bitmap is scaled first, and only then is the old one recycled and replaced.
     */
    public void onGotPhoto(Bitmap photo) {
        Bitmap scaledBitmap = rescaleBitmap(photo);
        gotPhoto = true;
        rotateAngle = 0;
        U.bitmap.recycleBitmap(mPhotoBitmap);
        mPhotoBitmap = scaledBitmap;
        mPhotoPreview.setImageBitmap(mPhotoBitmap);
        // Passing false fits the image without rotating, which matches the angle that was just
        // reset to 0.
        applyPreviewMatrix(false);
        mButOk.setVisibility(View.VISIBLE);
    }

    /**
     * Downscales only when the source is wider than the preview, keeping the aspect ratio.
     * Example: a 2000x1500 source with a 500-wide preview gives factor 0.75 and a 500x375 result.
     * Narrower sources are returned unchanged, even if they are taller than the preview.
     */
    private Bitmap rescaleBitmap(Bitmap source) {
        Bitmap result = source;
        if (source.getWidth() > previewWidth) {
            float factor = (float)source.getHeight()/source.getWidth();
            int ww = Math.round(previewWidth);
            int hh = Math.round(previewWidth * factor);
            result = Bitmap.createScaledBitmap(source, ww, hh, true);
            // createScaledBitmap may return the source itself; recycling it in that case would
            // destroy the result.
            if (source != result) {
                source.recycle();
            }
        }
        return result;
    }

    /**
     * Resets the matrix and centres the drawable on the pivot. If asked, it then advances the
     * angle and rotates around the pivot. Finally it scales uniformly around the pivot so the
     * longer side fits the preview.
     */
    private void applyPreviewMatrix(boolean rotate) {
        previewMatrix.set(null);
        // The drawable bounds give the bitmap's size before any matrix is applied.
        float sw = mPhotoPreview.getDrawable().getBounds().width();
        float sh = mPhotoPreview.getDrawable().getBounds().height();
        previewMatrix.postTranslate(previewPivotX-sw/2, previewPivotY-sh/2);

        if (rotate) {
            apply90Rotation();
            previewMatrix.postRotate(rotateAngle, previewPivotX, previewPivotY);
            // At 90 or 270 degrees, the width and height on screen trade places. The three lines
            // swap sw and sh without a temporary. Example: sw 500 and sh 375 become 875/500, then
            // sw 375.
            if (rotateAngle == 90 || rotateAngle == 270) {
                sw += sh;
                sh = sw - sh;
                sw = sw - sh;
            }
        }

        // The longer side decides the fit: taller images fit the height, all others fit the width.
        // Example: a 600x800 preview and a 500x375 image give 600/500 = 1.2.
        float f = (sh > sw) ? previewHeight/sh : previewWidth/sw;
        previewMatrix.postScale(f, f, previewPivotX, previewPivotY);
        mPhotoPreview.setImageMatrix(previewMatrix);
        // Forces a redraw so the new matrix shows at once.
        mPhotoPreview.invalidate();
    }

    private void apply90Rotation() {
        // Wraps 360 back to 0, so the angle cycles through four steps.
        rotateAngle += 90;
        if (rotateAngle == 360) {
            rotateAngle = 0;
        }
    }

    @Override
    public void onLayoutInflated() {
        // Called once the view has a nonzero size. The pivot is the preview's centre.
        previewWidth = mPhotoPreview.getWidth();
        previewHeight = mPhotoPreview.getHeight();
        previewPivotX = previewWidth/2;
        previewPivotY = previewHeight/2;
    }

    private void sendCameraIntent() {
        Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Started through the activity, so the result arrives in the activity's onActivityResult
        // and not in this fragment.
        mActivity.startActivityForResult(camIntent, CAM_REQUEST);
    }

    private void sendGalleryIntent() {

        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // The chooser offers GET_CONTENT and also lists the PICK intent as an extra initial
        // option, so both sources appear in one list.
        Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.select_image));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });

        mActivity.startActivityForResult(chooserIntent, GAL_REQUEST);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;
            case R.id.but_ok:
                mActivity.showNextScene();
                break;
            case R.id.but_gallery:
                sendGalleryIntent();
                break;
            case R.id.but_camera:
                sendCameraIntent();
                break;
            case R.id.but_rotate:
                // Rotation is ignored until a photo exists, because applyPreviewMatrix reads the
                // drawable's bounds.
                if (gotPhoto) {
                    applyPreviewMatrix(true);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        U.bitmap.recycleBitmap(mPhotoBitmap);
    }
}
