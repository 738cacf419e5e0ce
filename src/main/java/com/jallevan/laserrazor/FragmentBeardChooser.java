/*
 * Scene showing eight beard thumbnails; tapping one hands its drawable resource id to the beard
 * edit scene and moves on to the next scene.
 */
package com.jallevan.laserrazor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentBeardChooser extends SceneControllerActivity.FragmentScene implements View.OnClickListener{
    /**
     * Each view's tag holds the drawable id of its beard, so onClick reads the id back from the
     * tapped view.
     */
    public View[] beard = new View[8];
    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_beard_chooser_scene, container, true);
        beard[0] = v.findViewById(R.id.beard1);
        beard[1] = v.findViewById(R.id.beard2);
        beard[2] = v.findViewById(R.id.beard3);
        beard[3] = v.findViewById(R.id.beard4);
        beard[4] = v.findViewById(R.id.beard5);
        beard[5] = v.findViewById(R.id.beard6);
        beard[6] = v.findViewById(R.id.beard7);
        beard[7] = v.findViewById(R.id.beard8);
        beard[0].setTag(R.drawable.beard1);
        beard[1].setTag(R.drawable.beard2);
        beard[2].setTag(R.drawable.beard3);
        beard[3].setTag(R.drawable.beard4);
        beard[4].setTag(R.drawable.beard5);
        beard[5].setTag(R.drawable.beard6);
        beard[6].setTag(R.drawable.beard7);
        beard[7].setTag(R.drawable.beard8);
        for(int i = 0; i < beard.length; ++i) {
            beard[i].setOnClickListener(this);
        }
    }
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.beard1:
            case R.id.beard2:
            case R.id.beard3:
            case R.id.beard4:
            case R.id.beard5:
            case R.id.beard6:
            case R.id.beard7:
            case R.id.beard8:
                // Slot 3 of the scene list must hold a FragmentBeardEditScene or this cast fails;
                // setBeardImageId only flags a reload when the id differs from the current one.
                FragmentBeardEditScene scene = (FragmentBeardEditScene)(mActivity.mSceneList[3]);
                scene.setBeardImageId((Integer) v.getTag());
                mActivity.showNextScene();
                break;
        }
    }
}
