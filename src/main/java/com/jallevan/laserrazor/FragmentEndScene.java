/*
 * Shows the final scene: on each fresh show it takes the face photo and the before and after beard
 * bitmaps from the scene at index 4 of the activity's scene list, which is cast to
 * FragmentBeardCutScene, and puts them into four image views. The buttons go back, save or share.
 * Each save or share click builds a separate share layout at a fixed 720x720 size, fills it with
 * the same bitmaps and captures it as a new bitmap. The share text comes from a string resource in
 * which each "$" is replaced by the share URL.
 */
package com.jallevan.laserrazor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FragmentEndScene extends SceneControllerActivity.FragmentScene {

    public ImageView mBeforFace;
    public ImageView mAfterFace;
    public ImageView mBeforBeard;
    public ImageView mAfterBeard;
    public Bitmap mFace;
    public Bitmap mImageBefor;
    public Bitmap mImageAfter;

    public String mShareText;
    public String mShareUrl;

    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the scene's root layout.
        View v = inflater.inflate(R.layout.layout_end_scene, container, true);

        mBeforFace = (ImageView)v.findViewById(R.id.befor_face);
        mAfterFace = (ImageView)v.findViewById(R.id.after_face);
        mBeforBeard = (ImageView)v.findViewById(R.id.befor_beard);
        mAfterBeard = (ImageView)v.findViewById(R.id.after_beard);

        // Read once at creation, because onSceneShow needs it each time it rebuilds the share
        // text.
        mShareUrl = getString(R.string.share_url);
        initButtons(v);
    }

    @Override
    public void onSceneShow(boolean isResuming) {
        // A resume (onResume passes true) keeps the current images and text. Only navigating into
        // the scene re-reads them, so each visit shows the latest cut result.
        if (!isResuming) {
            getResultImages();
            mShareText = getString(R.string.share_string).replace("$", mShareUrl);
        }
    }

    public void getResultImages() {
        // Index 4 matches the fifth class passed to initScenes in the activity. If that order
        // changes, this cast fails.
        FragmentBeardCutScene scene = (FragmentBeardCutScene)mActivity.mSceneList[4];
        mFace = scene.mPhotoPreview;

        // Both face views share one bitmap, so only the beard layers differ between the before and
        // after sides.
        mImageBefor = scene.mBeardBitmap;
        mImageAfter = scene.mCutBeardBitmap;
        mBeforFace.setImageBitmap(mFace);
        mAfterFace.setImageBitmap(mFace);
        mBeforBeard.setImageBitmap(mImageBefor);
        mAfterBeard.setImageBitmap(mImageAfter);
    }

    private void initButtons(View root) {
        root.findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        root.findViewById(R.id.but_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click captures a fresh bitmap from takeScreenShot and does not reuse an
                // earlier one.
                U.gallery.saveImageToGallery(mActivity, R.string.imgs_folder, R.string.saved_img, takeScreenShot());
            }
        });
        root.findViewById(R.id.but_insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.mSharer.shareInstagram("", mShareText, "", "", takeScreenShot());
            }
        });
        root.findViewById(R.id.but_tw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.mSharer.shareTwitter("", mShareText, "", "", takeScreenShot());
            }
        });
        root.findViewById(R.id.but_vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.mSharer.shareVk("", mShareText, "", "", takeScreenShot());
            }
        });
        root.findViewById(R.id.but_othere).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.mSharer.shareImage("", mShareText, "", "", takeScreenShot());
            }
        });
    }

    public Bitmap takeScreenShot() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The parent is passed only to resolve layout params. With attachToRoot false, the share
        // view never joins the on-screen hierarchy.
        View v = inflater.inflate(R.layout.share_layout, (ViewGroup)getView(), false);

        // A detached view is never laid out by a window, so it is measured and then given a fixed
        // 720x720 frame here. That keeps the capture size independent of the screen.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        v.layout(0, 0, 720, 720);

        ((ImageView)v.findViewById(R.id.befor_face)).setImageBitmap(mFace);
        ((ImageView)v.findViewById(R.id.after_face)).setImageBitmap(mFace);
        ((ImageView)v.findViewById(R.id.befor_beard)).setImageBitmap(mImageBefor);
        ((ImageView)v.findViewById(R.id.after_beard)).setImageBitmap(mImageAfter);

        return U.screenshot.takeViewScreenShot(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        U.bitmap.recycleBitmap(mImageBefor);
    }
}
