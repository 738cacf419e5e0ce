/*
 * A drawing view for cutting a beard image. Each touch stroke adds points to an undoable list and
 * a circle of cutRadius to a Path. onDraw paints the beard into an offscreen bitmap, then draws
 * the path over it in CLEAR mode, so the circles become transparent holes. A stroke runs from
 * ACTION_DOWN to ACTION_UP, or until the finger leaves the view's bounds. undo removes the last
 * stroke and rebuilds the path from the points that remain. onLayout sizes the offscreen bitmap
 * and the cut radius to the view, while mBeard is assigned from outside.
 */
package com.jallevan.laserrazor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class BeardEditView extends View {
    private int mCutPointNumber;
    private final Path mPath;
    private final UndoList<PointF> mCutPoints;
    private float firstY;
    /**
     * A firstX of -1 means the current path has no point yet; reset, and an undo that empties the
     * list, put it back to -1.
     */
    private float firstX;
    public float cutRadius;
    /**
     * buffX and buffY hold the last point kept in the path, which is the base for the 15-unit
     * spacing test.
     */
    private float buffY;
    private float buffX;
    private Paint mPaintCut;
    private final PorterDuffXfermode xfermod;
    public Bitmap mBeard;
    public Canvas mCanvas;
    public Bitmap mBufferImage;
    private Paint mPaint = new Paint();
    /**
     * The view's bounds in its parent's coordinates, filled on layout and used to test touches.
     */
    public final RectF mClip = new RectF();

    public BeardEditView(Context context) {
        super(context);
        mPaintCut = new Paint();
        mPaintCut.setStyle(Paint.Style.FILL);
        mPath = new Path();
        xfermod = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mPaintCut.setXfermode(xfermod);
        mPaintCut.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCanvas = new Canvas();
        firstX = -1;
        mCutPoints = new UndoList<PointF>();
    }

    public BeardEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintCut = new Paint();
        mPaintCut.setStyle(Paint.Style.FILL);
        mPath = new Path();
        xfermod = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mPaintCut.setXfermode(xfermod);
        mPaintCut.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCanvas = new Canvas();
        firstX = -1;
        mCutPoints = new UndoList<PointF>();
    }

    public BeardEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaintCut = new Paint();
        mPaintCut.setStyle(Paint.Style.FILL);
        mPath = new Path();
        xfermod = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mPaintCut.setXfermode(xfermod);
        mPaintCut.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCanvas = new Canvas();
        firstX = -1;
        mCutPoints = new UndoList<PointF>();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout can run with a zero size, so the offscreen bitmap is created only once both sides
        // are positive.
        if((right - left > 0) && (bottom - top > 0)) {
            onViewInflated();
        }
    }

    private void onViewInflated() {
        mClip.left = getLeft();
        mClip.top = getTop();
        mClip.right = getRight();
        mClip.bottom = getBottom();
        // For example, a view 1000 px wide gets circles with a radius of 35 px.
        cutRadius = 0.035f*getWidth();
        U.bitmap.recycleBitmap(mBufferImage);
        // Recreated at the new size on every non-empty layout, so the buffer matches the view it
        // is drawn onto at 0,0.
        mBufferImage = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBufferImage);
    }

    public void endEdit() {
        mPath.close();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX(),y = event.getY();
        // Touch coordinates are relative to the view, so adding mClip.left and mClip.top moves
        // them into parent coordinates before the bounds test; any touch inside the view passes.
        if(mClip.contains(mClip.left + x, mClip.top + y)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mCutPoints.start();
                    createCutDot(x,y);
                    break;

                case MotionEvent.ACTION_UP:
                    mCutPoints.end();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A move with no open stroke, such as one that re-enters the view after
                    // leaving it, starts a new undo group.
                    if(!mCutPoints.isStarted()) {
                        mCutPoints.start();
                    }
                    createCutDot(x, y);
                    break;
            }
        } else if(mCutPoints.isStarted()) {
            // Leaving the bounds closes the stroke, so it can still be undone as one step.
            mCutPoints.end();

        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
    private void createCutDot(float x, float y) {

        // The first point only sets the path's start and adds no circle, so it cuts nothing by
        // itself. It is still stored so that remakePathPoints rebuilds the same path.
        if (firstX == -1) {
            ++mCutPointNumber;
            mPath.moveTo(x, y);
            firstX = x;
            buffX = x;
            firstY = y;
            buffY = y;
            mCutPoints.add(new PointF(x,y));
        } else {
            // Points whose value from U.math.distanceBetweenPoints against the last kept point is
            // below 15 are dropped, which limits how many circles a slow drag adds.
            if (U.math.distanceBetweenPoints(buffX, buffY, x, y) >= 15) {
                ++mCutPointNumber;
                mPath.addCircle(x, y, cutRadius, Path.Direction.CW);
                buffX = x;
                buffY = y;
                mCutPoints.add(new PointF(x,y));
            }
            invalidate();

        }
    }

    public void reset() {
        mCutPointNumber = 0;
        firstX = -1;
        mPath.reset();
        mCutPoints.clear();
        invalidate();
    }

    public void undo() {
        if(mCutPoints.undo()) {
            remakePathPoints();
        }
    }

    private void remakePathPoints() {
        PointF p;
        mPath.reset();
        int pathSize = mCutPoints.size();
        if(pathSize > 0) {

            // Mirrors createCutDot: index 0 becomes only a moveTo, and each later point becomes a
            // circle.
            p = mCutPoints.get(0);
            mPath.moveTo(p.x, p.y);
            for(int i = 1; i < pathSize; ++i) {
                p = mCutPoints.get(i);
                mPath.addCircle(p.x, p.y, cutRadius, Path.Direction.CW);
            }
        } else {
            // With no points left, the next touch must start a fresh path, as the first branch of
            // createCutDot expects.
            mCutPointNumber = 0;
            firstX = -1;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The buffer is cleared every frame, so all earlier cuts are redrawn from mPath rather
        // than kept in pixels.
        mBufferImage.eraseColor(Color.TRANSPARENT);

        if(mBeard != null) {
            mCanvas.drawBitmap(mBeard, 0, 0, mPaint);
        }
        // the cut path is drawn with a CLEAR xfermode, erasing the beard underneath
        if (!mPath.isEmpty()) {
            // Drawing into mCanvas instead of the screen canvas keeps the cleared pixels inside
            // the buffer's copy of the beard.
            mCanvas.drawPath(mPath, mPaintCut);

        }



        if(mBufferImage != null) {
            canvas.drawBitmap(mBufferImage, 0, 0, mPaint);
        }
    }

    // list whose additions between start() and end() can be undone as one step
    public static class UndoList<E> extends ArrayList<E> {

        /**
         * Size of the list when the open stroke began.
         */
        private int startIndex;
        private boolean isStarted;
        /**
         * Finished strokes as [start, end) index ranges. push and pollFirst both work at the head,
         * so the newest stroke is undone first.
         */
        private final ArrayDeque<PointRange> mStateStack = new ArrayDeque<PointRange>();

        public boolean isStarted() {
            return isStarted;
        }

        private class PointRange {
            int start;
            int end;
            PointRange(int start, int end) {
                this.start = start;
                this.end = end;
            }
        }
        @Override
        public boolean add(E object) {
            super.add(object);
            return true;
        }
        public void start() {
            isStarted = true;
            startIndex = size();
        }

        public void end() {
            isStarted = false;
            // Example: start() at size 3, four points added, then end() pushes (3, 7); undo later
            // removes indices 3 to 6.
            mStateStack.push(new PointRange(startIndex, size()));
        }

        public boolean undo() {
            boolean undo = false;
            // Returns false when there is nothing to undo, so the caller skips rebuilding the
            // path.
            if (mStateStack.size() > 0) {
                PointRange range = mStateStack.pollFirst();
                removeRange(range.start, range.end);
                undo = true;
            }
            return undo;
        }

        @Override
        public void clear() {
            super.clear();
            // The stored ranges point at indices of the cleared items, so they are dropped as
            // well.
            mStateStack.clear();
        }
    }
}
