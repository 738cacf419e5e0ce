/*
 * Drives the app into the edit scene (index 3), the cut scene (4) and the end scene (5), and
 * checks the beard preview's image matrix and the alpha of the end scene's beard bitmaps. Points
 * found on scene 3's beard_preview are reused unchanged on scenes 4 and 5, so these tests rely on
 * all three scenes showing the beard in one coordinate frame.
 */
package com.jallevan.laserrazor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/**
 * Choosing, placing and cutting the beard, and the before and after views.
 */
public class BeardTest extends SceneTest {
    /**
     * Paired by index: THUMBNAILS[i] must show the drawable BEARDS[i].
     */
    private static final int[] THUMBNAILS = { R.id.beard1, R.id.beard2, R.id.beard3, R.id.beard4,
            R.id.beard5, R.id.beard6, R.id.beard7, R.id.beard8 };
    private static final int[] BEARDS = { R.drawable.beard1, R.drawable.beard2, R.drawable.beard3,
            R.drawable.beard4, R.drawable.beard5, R.drawable.beard6, R.drawable.beard7, R.drawable.beard8 };

    @Test
    public void eachThumbnailOpensTheEditSceneWithItsBeardOverThePhoto() {
        takePhoto(photo(480, 360));
        click(1, R.id.but_ok);
        for (int i = 0; i < THUMBNAILS.length; i++) {
            click(2, THUMBNAILS[i]);
            assertEquals(3, activity.mSceneFlipper.getDisplayedChild());
            Bitmap beard = BitmapFactory.decodeResource(activity.getResources(), BEARDS[i]);
            // sameAs compares size and pixels, so the preview must hold the drawable exactly as
            // decoded with default options.
            assertTrue(beard.sameAs(shownBitmap(3, R.id.beard_preview)));
            assertEquals(shownBitmap(1, R.id.photo_preview).getWidth(), shownBitmap(3, R.id.photo_preview).getWidth());
            click(3, R.id.but_back);
        }
    }

    @Test
    public void draggingMovesTheBeardByTheFingersChange() {
        chooseBeard(R.id.beard1);
        float[] before = matrixValues();

        // Down at (100,100) and a move to (130,80) is a change of +30 in x and -20 in y, which the
        // translation must match.
        touch(view(3, R.id.beard_preview), MotionEvent.ACTION_DOWN, 100, 100);
        touch(view(3, R.id.beard_preview), MotionEvent.ACTION_MOVE, 130, 80);
        touch(view(3, R.id.beard_preview), MotionEvent.ACTION_UP, 130, 80);

        float[] after = matrixValues();
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] - 20, after[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void holdingRotateOrScaleChangesTheBeardUntilRelease() {
        chooseBeard(R.id.beard1);
        float scale = matrixValues()[Matrix.MSCALE_X];
        float[] centre = beardCentre();

        hold(R.id.rotate_left);
        float[] turned = matrixValues();
        // MSKEW_Y is the sine of the angle times the scale, so a negative value means a left turn;
        // the unchanged centre shows the turn is about the beard's middle.
        assertTrue(turned[Matrix.MSKEW_Y] < -0.1f);
        assertArrayEquals(centre, beardCentre(), 0.1f);
        // An idle after release must change nothing, so the repeated turning stops on ACTION_UP.
        idle();
        assertEquals(turned[Matrix.MSKEW_Y], matrixValues()[Matrix.MSKEW_Y], 0f);

        hold(R.id.rotate_right);
        // An equal hold of rotate_right must undo the turn, so both directions step at the same
        // rate.
        assertEquals(0, matrixValues()[Matrix.MSKEW_Y], 0.02f);
        assertArrayEquals(centre, beardCentre(), 0.1f);

        hold(R.id.scale_up);
        float grown = matrixValues()[Matrix.MSCALE_X];
        assertTrue(grown > scale * 1.05f);
        hold(R.id.scale_down);
        assertTrue(matrixValues()[Matrix.MSCALE_X] < grown * 0.95f);
        idle();
        assertTrue(matrixValues()[Matrix.MSCALE_X] < grown * 0.95f);
    }

    @Test
    public void strokeCutsTheBeardUndoRestoresItAndComingBackStartsUncut() {
        chooseBeard(R.id.beard1);
        float[] spot = beardCentre();
        click(3, R.id.but_ok);

        cut(spot);
        click(4, R.id.but_undo);
        click(4, R.id.but_ok);
        assertEquals(255, alphaAt(R.id.after_beard, spot));

        click(5, R.id.but_back);
        cut(spot);
        click(4, R.id.but_ok);
        assertEquals(0, alphaAt(R.id.after_beard, spot));

        // Back again with no new stroke: re-entering scene 4 dropped the earlier cut, so the spot
        // is opaque again.
        click(5, R.id.but_back);
        click(4, R.id.but_ok);
        assertEquals(255, alphaAt(R.id.after_beard, spot));
    }

    @Test
    public void endSceneShowsUncutAndCutBeardOverTheSameFace() {
        chooseBeard(R.id.beard2);
        float[] spot = beardCentre();
        Bitmap face = shownBitmap(3, R.id.photo_preview);
        View editBeard = view(3, R.id.beard_preview);
        click(3, R.id.but_ok);
        cut(spot);
        click(4, R.id.but_ok);

        assertEquals(5, activity.mSceneFlipper.getDisplayedChild());
        // Both halves must show the edit scene's very photo Bitmap object, not a copy.
        assertSame(face, shownBitmap(5, R.id.befor_face));
        assertSame(face, shownBitmap(5, R.id.after_face));
        assertEquals(255, alphaAt(R.id.befor_beard, spot));
        assertEquals(0, alphaAt(R.id.after_beard, spot));
        for (int id : new int[] { R.id.befor_beard, R.id.after_beard }) {
            // Each end-scene beard bitmap matches the edit beard view's size, which lets alphaAt
            // treat view coordinates as pixel coordinates.
            assertEquals(editBeard.getWidth(), shownBitmap(5, id).getWidth());
            assertEquals(editBeard.getHeight(), shownBitmap(5, id).getHeight());
        }
        assertEquals(view(5, R.id.befor_face).getWidth(), view(5, R.id.befor_beard).getWidth());
        assertEquals(view(5, R.id.after_face).getHeight(), view(5, R.id.after_beard).getHeight());
    }

    private float[] matrixValues() {
        float[] values = new float[9];
        ((ImageView)view(3, R.id.beard_preview)).getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Presses at (5,5) inside the button and lets one second of posted repeats run before the
     * release.
     */
    private void hold(int buttonId) {
        touch(view(3, buttonId), MotionEvent.ACTION_DOWN, 5, 5);
        idle();
        touch(view(3, buttonId), MotionEvent.ACTION_UP, 5, 5);
    }

    /**
     * The middle of the beard image, in preview coordinates; every placeholder beard is solid
     * there.
     */
    private float[] beardCentre() {
        Bitmap beard = shownBitmap(3, R.id.beard_preview);
        // Maps the bitmap's half width and half height through the image matrix, so the result
        // follows any drag, turn or scale.
        float[] spot = { beard.getWidth() / 2f, beard.getHeight() / 2f };
        ((ImageView)view(3, R.id.beard_preview)).getImageMatrix().mapPoints(spot);
        return spot;
    }

    private void cut(float[] spot) {
        View beard = view(4, R.id.beard_preview);
        // A horizontal stroke from 40 px left of the spot through -20, 0 and +20 to 20 px right of
        // it; the idle lets work posted on release finish.
        touch(beard, MotionEvent.ACTION_DOWN, spot[0] - 40, spot[1]);
        for (int dx = -20; dx <= 20; dx += 20) {
            touch(beard, MotionEvent.ACTION_MOVE, spot[0] + dx, spot[1]);
        }
        touch(beard, MotionEvent.ACTION_UP, spot[0] + 20, spot[1]);
        idle();
    }

    private int alphaAt(int viewId, float[] spot) {
        // The unsigned shift keeps the pixel's top ARGB byte, so 255 is opaque and 0 fully cut;
        // the spot is rounded to the nearest pixel.
        return shownBitmap(5, viewId).getPixel(Math.round(spot[0]), Math.round(spot[1])) >>> 24;
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times and metaState are 0; the event is recycled once dispatch returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
