package com.jallevan.laserrazor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start scene. Its start button goes to the photo chooser; back here leaves the activity.
 */
public class FragmentStartScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {

    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_start_scene, container, true);
        v.findViewById(R.id.but_start).setOnClickListener(this);
    }

    public void onClick(View v) {
        // Assumes scene index 1 is FragmentPhotoChooserScene. A new start drops the previous photo.
        FragmentPhotoChooserScene scene = (FragmentPhotoChooserScene)(mActivity.mSceneList[1]);
        scene.recycleBitmapOnShow = true;
        mActivity.showNextScene();
    }
}
