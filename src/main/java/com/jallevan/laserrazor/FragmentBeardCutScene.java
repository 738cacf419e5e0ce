/*
 * Scene where the beard placed in the edit scene gets cut. On a fresh show it resets the cut view,
 * takes a screenshot of the edit scene's beard view as the image to cut, and shows that scene's
 * photo behind it. OK closes the cut path, stores a screenshot of the cut view in mCutBeardBitmap
 * and moves on to the next scene. Undo forwards to the cut view, and back forwards to the
 * activity.
 */
package com.jallevan.laserrazor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FragmentBeardCutScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {
    public BeardEditView mBeardPreview;
    public ImageView mPreView;
    public Bitmap mPhotoPreview;
    public Bitmap mBeardBitmap;
    public Bitmap mShaver;
    public Bitmap mCutBeardBitmap;
    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_beard_cut_scene, container, true);
        v.findViewById(R.id.but_ok).setOnClickListener(this);
        v.findViewById(R.id.but_back).setOnClickListener(this);
        v.findViewById(R.id.but_undo).setOnClickListener(this);

        mPreView =  (ImageView)v.findViewById(R.id.photo_preview);

        mBeardPreview = (BeardEditView)v.findViewById(R.id.beard_preview);
    }

    @Override
    public void onSceneShow(boolean isResuming) {
        if(!isResuming) {
            mBeardPreview.reset();
            // Skipped when resuming, so cuts made before a pause are kept.
            getPrevieBeardBitmap();
        }
    }


    private void getPrevieBeardBitmap() {
        U.bitmap.recycleBitmap(mBeardBitmap);
        // Index 3 of the activity's scene list is cast to the edit scene; any other type there
        // throws ClassCastException.
        FragmentBeardEditScene scene = (FragmentBeardEditScene)(mActivity.mSceneList[3]);
        mPhotoPreview = scene.mPhotoPreview;
        mBeardBitmap = U.screenshot.takeViewScreenShot(scene.mBeardPreview);

        mPreView.setImageBitmap(mPhotoPreview);
        mBeardPreview.mBeard = mBeardBitmap;
    }

    public void saveCutBeard() {
        U.bitmap.recycleBitmap(mCutBeardBitmap);
        // The path is closed before the screenshot is taken.
        mBeardPreview.endEdit();
        mCutBeardBitmap = U.screenshot.takeViewScreenShot(mBeardPreview);
    }

    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;

            case R.id.but_undo:
                mBeardPreview.undo();
                break;

            case R.id.but_ok:
                saveCutBeard();
                mActivity.showNextScene();
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        U.bitmap.recycleBitmap(mCutBeardBitmap);
        U.bitmap.recycleBitmap(mBeardPreview.mBufferImage);
    }
}
