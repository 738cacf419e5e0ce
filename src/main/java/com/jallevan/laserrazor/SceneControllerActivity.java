/*
 * Hosts a fixed sequence of fragment scenes inside a ViewFlipper and drives navigation between
 * them. onCreate builds the sharer and the ad manager. It then creates one fragment per scene
 * class in the given order, adding each to the flipper, and preloads the slide animations keyed by
 * resource id. Each move disables the current scene's UI, calls its onSceneHide, flips, and then
 * calls onSceneShow on the new scene. The incoming scene re-enables its UI and receives
 * onSceneAppear when its in-animation ends. Camera and gallery results are decoded here and handed
 * to the photo chooser at index 1.
 */
package com.jallevan.laserrazor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.wazzapps.sdk.WazzTrackedActivity;

public class SceneControllerActivity extends ActionBarActivity implements WazzTrackedActivity {

    /**
     * Positions follow the order of classes passed to initScenes. Scenes look each other up by
     * these indices: 1 for the photo chooser, 4 from the end scene.
     */
    public FragmentScene[] mSceneList;
    public AdManager mAdLoader;
    public Sharer mSharer;

    /**
     * Starts at 0, the first scene, and is re-read from the flipper after every flip.
     */
    public int mCurrentSceneIndex;

    public ViewFlipper mSceneFlipper;
    /**
     * Keyed by animation resource id, so the flip setters look each animation up by the id they
     * are given.
     */
    protected SparseArray<Animation> mFlipAnims;

    public boolean isDestroyed;

    /**
     * These values are negative so they cannot clash with real scene indices, which share the
     * flipDirection parameter of setSceneFlipInAnim.
     */
    private static final int FLIP_DIRECTION_NEXT = -1;
    private static final int FLIP_DIRECTION_PREV = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_controller);
        mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);
        String vkAppId = getString(R.string.vk_app_id);
        String folder = getString(R.string.app_name);
        mSharer = new Sharer(this, vkAppId, folder);
        mAdLoader = new AdManager(true).loadAd(this, R.id.down_ad_banner);
        // The order here sets every scene index the other code relies on.
        initScenes(R.id.scene_flipper, 
                FragmentStartScene.class, 
                FragmentPhotoChooserScene.class,
                FragmentBeardChooser.class,
                FragmentBeardEditScene.class,
                FragmentBeardCutScene.class,
                FragmentEndScene.class);
        initSceneFlipAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 
                R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Creates each class by reflection through its public no-argument constructor and adds all
     * scenes in one transaction, tagged "Scene_" plus the index. A class that fails to construct
     * is logged and leaves a null slot. commit() is asynchronous, so the scene views are created
     * later.
     */
    private void initScenes(int container, Class... scenes) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        mSceneList = new FragmentScene[scenes.length];
        for (int i = 0; i < scenes.length; i++) {
            try {
                Constructor<?> cons = scenes[i].getConstructor();
                FragmentScene scene = (FragmentScene)cons.newInstance();
                mSceneList[i] = scene;
                trans.add(container, scene, "Scene_"+i);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        trans.commit();
    }

    /**
     * Each animation is loaded once and reused on every flip.
     */
    private void initSceneFlipAnimations(int...animIds) {
        mFlipAnims = new SparseArray<Animation>();
        for (int i = 0; i < animIds.length; i++) {
            int animId = animIds[i];
            Animation anim = AnimationUtils.loadAnimation(this, animId);
            mFlipAnims.append(animId, anim);
        }
    }

    /**
     * Base class for every scene. It holds the host activity between attach and detach and wraps
     * the scene's UI in a root layout that blocks touches while the UI is disabled. It also
     * reports once when its view first has a nonzero size.
     */
    public abstract static class FragmentScene extends Fragment {
        protected SceneControllerActivity mActivity;

        /**
         * Starts false, so a scene ignores touches until its in-animation ends or onResume enables
         * it.
         */
        private boolean isUiEnabled;

        public boolean isUiEnabled() {
            return isUiEnabled;
        }

        public void enableUi() {
            isUiEnabled = true;
        }

        public void disableUi() {
            isUiEnabled = false;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mActivity = (SceneControllerActivity)activity;
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            SceneControllerRootLayout root = new SceneControllerRootLayout(mActivity);
            createSceneUi(inflater, root, savedInstanceState);
            return root;
        }

        @Override
        public void onViewCreated(final View v, final Bundle state) {
            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Global layout fires many times. The listener waits for a nonzero size and
                    // then removes itself, so onLayoutInflated runs once. The removal method was
                    // renamed at Jelly Bean, hence the branch.
                    if (v.getWidth() > 0 && v.getHeight() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        onLayoutInflated();
                    }
                }
            });
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mActivity = null;
        }

        public abstract void createSceneUi(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState);

        public void onLayoutInflated() {

        }

        public void onSceneShow(boolean isResuming) {

        }

        public void onSceneHide(boolean isPausing) {

        }

        public void onSceneAppear() {

        }

        /**
         * The listener detaches itself when the animation ends. The shared animation object
         * therefore reports only to the scene linked most recently.
         */
        public void linkSceneAnimation(Animation anim) {
            anim.setAnimationListener(mInAnimListener);
        }

        /**
         * Return true to consume back. The default, false, lets the activity navigate.
         */
        public boolean onBackPressed() {
            return false;
        }

        public float getDimen(int dimenId) {
            return getResources().getDimension(dimenId);
        }

        /**
         * Returns null before the view exists or after it is destroyed.
         */
        public View findViewById(int viewId) {
            return getView() != null ? getView().findViewById(viewId) : null;
        }

        private Animation.AnimationListener mInAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                enableUi();
                onSceneAppear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        protected final class SceneControllerRootLayout extends RelativeLayout {
            public SceneControllerRootLayout(Context context) {
                super(context);
                setLayoutParams(new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Returning true while disabled intercepts every event, so child views receive
                // none. When enabled it returns false and touches pass through.
                return !isUiEnabled;
            }
        }

    }

    /**
     * flipDirection is either a sentinel or a direct scene index. The animation's listener is
     * linked to the incoming scene, which then enables its UI and gets onSceneAppear at the end.
     * This must run before the current index changes, because the next and previous indices are
     * computed from it.
     */
    public void setSceneFlipInAnim(int animId, int flipDirection) {
        Animation anim = mFlipAnims.get(animId);
        switch (flipDirection) {
            case FLIP_DIRECTION_PREV:
                mSceneList[getPreviousSceneIndex()].linkSceneAnimation(anim);
                break;
            case FLIP_DIRECTION_NEXT:
                mSceneList[getNextSceneIndex()].linkSceneAnimation(anim);
                break;
            default:
                mSceneList[flipDirection].linkSceneAnimation(anim);
                break;
        }
        mSceneFlipper.setInAnimation(anim);
    }

    public void setSceneFlipOutAnim(int animId) {
        mSceneFlipper.setOutAnimation(mFlipAnims.get(animId));
    }

    /**
     * Order: link animations using the current index, disable and hide the current scene, flip,
     * read the new index back, then show. On the last scene it wraps to the first.
     */
    public void showNextScene() {
        setSceneFlipInAnim(R.anim.slide_in_right, FLIP_DIRECTION_NEXT);
        setSceneFlipOutAnim(R.anim.slide_out_left);

        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        int nextScene = getNextSceneIndex();
        mSceneFlipper.setDisplayedChild(nextScene);
        // Reading the index back from the flipper keeps it equal to the child that is actually
        // displayed.
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    public void showPreviousScene() {
        setSceneFlipInAnim(R.anim.slide_in_left, FLIP_DIRECTION_PREV);
        setSceneFlipOutAnim(R.anim.slide_out_right);

        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        int prevScene = getPreviousSceneIndex();
        mSceneFlipper.setDisplayedChild(prevScene);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    /**
     * The direction comes from comparing indices: a lower target slides in from the left, and an
     * equal or higher one from the right. Example: moving from 4 to 1 uses slide_in_left and
     * slide_out_right.
     */
    public void showSceneByIndex(int sceneIndex) {
        int inAnimId;
        int outAnimId;
        if (mCurrentSceneIndex > sceneIndex) {
            inAnimId = R.anim.slide_in_left;
            outAnimId = R.anim.slide_out_right;
        } else {
            inAnimId = R.anim.slide_in_right;
            outAnimId = R.anim.slide_out_left;
        }
        setSceneFlipInAnim(inAnimId, sceneIndex);
        setSceneFlipOutAnim(outAnimId);

        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        mSceneFlipper.setDisplayedChild(sceneIndex);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    private int getNextSceneIndex() {
        // With six scenes, index 5 wraps to 0.
        return mCurrentSceneIndex != (mSceneList.length-1) ? (mCurrentSceneIndex+1) : 0;
    }

    private int getPreviousSceneIndex() {
        // With six scenes, index 0 wraps to 5.
        return mCurrentSceneIndex != 0 ? mCurrentSceneIndex-1 : mSceneList.length-1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing passes true, so a scene can tell a pause apart from navigating away.
        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(true);
        mSharer.onPause();
        mAdLoader.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming passes true and enables the UI directly, because no in-animation runs here to
        // enable it.
        mSceneList[mCurrentSceneIndex].onSceneShow(true);
        mSceneList[mCurrentSceneIndex].enableUi();
        mSceneList[mCurrentSceneIndex].onSceneAppear();
        mSharer.onResume();
        mAdLoader.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        mSharer.onDestroy();
        mAdLoader.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mSharer.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FragmentPhotoChooserScene.CAM_REQUEST && resultCode == RESULT_OK) {
            // A camera capture started without an output target returns its bitmap in the "data"
            // extra.
            Bitmap photo = data.getParcelableExtra("data");
            if (photo != null) {
                // Index 1 is the photo chooser, following the initScenes order.
                FragmentPhotoChooserScene photoChooser = (FragmentPhotoChooserScene)mSceneList[1];
                photoChooser.onGotPhoto(photo);
            } else {
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == FragmentPhotoChooserScene.GAL_REQUEST && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            InputStream imageStream = null;
            try {
                // If the stream cannot be opened, the method shows a toast and ends here.
                imageStream = getContentResolver().openInputStream(selectedImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
                return;
            }
            // decodeStream returns null for data it cannot decode; that case reaches the toast
            // below.
            Bitmap photo = BitmapFactory.decodeStream(imageStream);
            try {
                // The stream is closed whether or not decoding succeeded.
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (photo != null) {
                FragmentPhotoChooserScene photoChooser = (FragmentPhotoChooserScene)mSceneList[1];
                photoChooser.onGotPhoto(photo);
            } else {
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The current scene gets the first chance to handle back. Only when it returns false does
        // the activity step back or leave.
        if (!mSceneList[mCurrentSceneIndex].onBackPressed()) {
            switch (mCurrentSceneIndex) {
                case 0:
                    super.onBackPressed();
                    break;
                default:
                    showPreviousScene();
                    // After stepping back, an interstitial request goes to mAdLoader.
                    mAdLoader.showInterstitial();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, so it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String getActivityName() {
        return "MainActivity";
    }
}
