/*
 * Scene where the user places a beard image over the chosen photo by changing one Matrix. Dragging
 * the beard translates it. Holding a rotate or scale button posts a task that turns the beard by 1
 * degree or scales it by 1% around its mapped centre. The task re-posts itself every 100 ms until
 * the finger lifts, the touch is cancelled or the scene hides. On each fresh show the photo is
 * rebuilt from the chooser scene's bitmap and preview matrix. On appear, the beard bitmap is
 * decoded again only when setBeardImageId changed the id.
 */
package com.jallevan.laserrazor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FragmentBeardEditScene extends SceneControllerActivity.FragmentScene implements View.OnTouchListener, View.OnClickListener {
    public ImageView mBeardPreview;
    public Bitmap mBeardBitmap;
    public ImageView mPreView;
    public Bitmap mPhotoPreview;
    public ImageView mRotateLeft, mRotateRight, mScaleUp, mScaleDown;

    /**
     * Starts at -1, so the first setBeardImageId with any other id asks for a load.
     */
    public int beardId = -1;
    /**
     * The ImageView's own image matrix; it is edited in place and passed back through
     * setImageMatrix after each change.
     */
    public Matrix mBeardMatrix;
    public boolean reloadBeardBitmap;
    /**
     * Last touch position on the beard, used as the base for each drag step.
     */
    float lastX;
    float lastY;

    public int rotateDir, scaleDir;

    public Handler mHandler = new Handler();

    public Runnable mRotationTask = new Runnable() {

        @Override
        public void run() {

            final float[] pivot = mappedBeardCentre();
            final float px = pivot[0];
            final float py = pivot[1];

            if(rotateDir == R.id.rotate_left) {
                // One degree per 100 ms tick, so holding the button turns the beard about 10
                // degrees a second; the right button turns it by +1 instead.
                mBeardMatrix.postRotate(-1, px, py);
            } else {
                mBeardMatrix.postRotate(1, px, py);
            }
            mBeardPreview.setImageMatrix(mBeardMatrix);
            // Re-posts itself; it ends only through stopRotate, which onRotatorTouch and
            // onSceneHide call.
            mHandler.postDelayed(mRotationTask,100);
        }
    };
    public float mCurrScale = 1.0f;
    public Runnable mScaleTask = new Runnable() {

        @Override
        public void run() {

            final float[] pivot = mappedBeardCentre();
            final float px = pivot[0];
            final float py = pivot[1];
            // Scale step per tick: ten ticks of 1.01 give about 1.105, and ten of 0.99 give about
            // 0.904.
            float scale = scaleDir == R.id.scale_up ? 1.01f : .99f;
            mBeardMatrix.postScale(scale, scale, px, py);

            mBeardPreview.setImageMatrix(mBeardMatrix);
            mHandler.postDelayed(mScaleTask,100);
        }
    };

    /**
     * The rotate and scale pivot: the bitmap's centre mapped through the matrix, which holds any
     * turn made so far.
     */
    private float[] mappedBeardCentre() {
        final float[] centre = {mBeardBitmap.getWidth()/2f, mBeardBitmap.getHeight()/2f};
        mBeardMatrix.mapPoints(centre);
        return centre;
    }

    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_beard_edit_scene, container, true);
        v.findViewById(R.id.but_ok).setOnClickListener(this);
        v.findViewById(R.id.but_back).setOnClickListener(this);

        mPreView =  (ImageView)v.findViewById(R.id.photo_preview);

        mBeardPreview = (ImageView)v.findViewById(R.id.beard_preview);
        mBeardPreview.setOnTouchListener(this);
        mRotateLeft = (ImageView)v.findViewById(R.id.rotate_left);
        mRotateRight = (ImageView)v.findViewById(R.id.rotate_right);
        mRotateLeft.setOnTouchListener(this);
        mRotateRight.setOnTouchListener(this);

        mScaleUp = (ImageView)v.findViewById(R.id.scale_up);
        mScaleDown = (ImageView)v.findViewById(R.id.scale_down);
        mScaleUp.setOnTouchListener(this);
        mScaleDown.setOnTouchListener(this);
        mBeardMatrix = mBeardPreview.getImageMatrix();
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        switch (id) {

            case R.id.beard_preview:
                onBeardTouch(action, event);
                break;

            case R.id.scale_down:
            case R.id.scale_up:
                onScaleTouch(id, action);
                break;

            case R.id.rotate_right:
            case R.id.rotate_left:
                onRotatorTouch(id, action);
                break;
        }

        // Consumes every touch, so each button receives its ACTION_UP or ACTION_CANCEL and stops
        // its task.
        return true;
    }

    public void onScaleTouch(int id, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The direction is stored before posting because the task reads it on every tick.
                scaleDir = id;
                startScale();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopScale();
                break;
        }
    }

    public void onRotatorTouch(int id, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                rotateDir = id;
                startRotate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRotate();
                break;
        }
    }

    public void onBeardTouch(int action, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous event and applied after all earlier
                // transforms, so the beard moves in view pixels. A finger going from (100, 200) to
                // (110, 195) moves it by (10, -5).
                final float deltaX = x - lastX;
                final float deltaY = y - lastY;

                mBeardMatrix.postTranslate(deltaX, deltaY);
                mBeardPreview.setImageMatrix(mBeardMatrix);
                lastX = x;
                lastY = y;
                break;
        }
    }

    public void startRotate() {
        mHandler.post(mRotationTask);
    }

    public void stopRotate() {
        mHandler.removeCallbacks(mRotationTask);
    }

    public void startScale() {
        mHandler.post(mScaleTask);
    }

    public void stopScale() {
        mHandler.removeCallbacks(mScaleTask);
    }

    @Override
    public void onSceneShow(boolean isResuming) {
        // A resumed show keeps the existing photo; only a fresh show rebuilds it.
        if(!isResuming) {
            getPrevieBitmap();
        }

    }

    @Override
    public void onSceneAppear() {
        if(reloadBeardBitmap) {
            loadBeardBitmap();
        }
    }

    @Override
    public void onSceneHide(boolean isPausing) {
        stopRotate();
        stopScale();
    }
    public void setBeardImageId(int id) {
        // Only a change of id triggers a reload on the next appear, so picking the same beard
        // keeps its bitmap and placement.
        reloadBeardBitmap = id != beardId;
        beardId = id;

    }

    public void loadBeardBitmap() {
        reloadBeardBitmap = false;
        U.bitmap.recycleBitmap(mBeardBitmap);
        // Resets to identity so any rotation, scale or drag left from an earlier beard is
        // discarded.
        mBeardMatrix.reset();
        // Uses the view's current size, so this must run after the view is laid out.
        final int viewW = mBeardPreview.getWidth();
        final int viewH = mBeardPreview.getHeight();

        mBeardBitmap =
                U.bitmap.decodeSampledBitmapFromResource(getResources(),
                beardId,
                viewW,
                viewH);

        final float w = mBeardBitmap.getWidth();
        final float h = mBeardBitmap.getHeight();

        mBeardPreview.setImageBitmap(mBeardBitmap);
        mCurrScale = 0.75f;

        // Centres the bitmap horizontally and puts its top at viewH - 1.5h, then scales by 0.75
        // about (w/2, h/2). Example: view 1000 x 1600 and bitmap 400 x 300 translate by (300,
        // 1150); scaling about (200, 150) then moves that corner to (275, 900) at a size of 300 x
        // 225.
        mBeardMatrix.postTranslate(viewW/2.0f - w/2.0f, viewH - h*1.5f);
        mBeardMatrix.postScale(mCurrScale, mCurrScale, w/2.0f, h/2.0f);
        mBeardPreview.setImageMatrix(mBeardMatrix);

    }

    private void getPrevieBitmap() {
        U.bitmap.recycleBitmap(mPhotoPreview);
        FragmentPhotoChooserScene scene = (FragmentPhotoChooserScene)(mActivity.mSceneList[1]);

        Bitmap bitmap = scene.mPhotoBitmap;
        Matrix matrix = scene.previewMatrix;

        Rect rect = scene.mPhotoPreview.getDrawable().getBounds();
        // Takes the top-left region of the chooser's bitmap, sized to its preview drawable's
        // bounds, and applies the preview matrix with filtering.
        mPhotoPreview = Bitmap.createBitmap(bitmap, 0, 0, rect.width(), rect.height(), matrix, true );
        mPreView.setImageBitmap(mPhotoPreview);
    }

    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;

            case R.id.but_ok:
                mActivity.showNextScene();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentPhotoChooserScene scene = (FragmentPhotoChooserScene)(mActivity.mSceneList[1]);
        scene.recycleBitmapOnShow = false;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        U.bitmap.recycleBitmap(mBeardBitmap);
        U.bitmap.recycleBitmap(mPhotoPreview);

    }
}
