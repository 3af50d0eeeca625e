/*
 * Moves and resizes a CropImageView in response to touches, acting as its touch listener. A single
 * finger drags the view by calling layout with a new position. A second finger switches to zoom
 * mode, and when zoom is enabled through setIsZoom, each change in finger spacing of more than 5
 * px grows or shrinks the frame by a fixed step and reports the new bounds to an optional
 * OnZoomChangeListener. The mode field carries the gesture state from one MotionEvent to the next,
 * and a press released at its exact starting point is passed to the view's onTouchUp.
 */
package com.brarerex.crop;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class CropImageOnTouchListener implements View.OnTouchListener {


    private CropImageView iv;

    public CropImageOnTouchListener(CropImageView iv) {
        this(iv, -1, -1);
    }

    /**
     * Clears the view's padding and records the screen size with 50 px taken off the height;
     * crop_width and crop_height are set to these screen values.
     */
    public CropImageOnTouchListener(CropImageView iv, int crop_width, int crop_height) {
        this.iv = iv;
        iv.setPadding(0, 0, 0, 0);
        DisplayMetrics dm = iv.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels - 50;
        this.crop_height = screenH;
        this.crop_width = screenW;
    }

    /**
     * Gesture modes kept in mode; BIGGER and SMALLER are only flags for setScale and are never
     * stored in mode.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int BIGGER = 3;
    static final int SMALLER = 4;
    private int mode = NONE;
    /**
     * Zoom is off until setIsZoom(true), so until then two-finger gestures enter ZOOM mode but
     * change nothing.
     */
    private boolean isZoom = false;
    private float beforeLenght;
    private float afterLenght;
    //default zoom setp:4%
    private float scale = 0.04f;

    private int screenW, screenH;
    private int crop_width, crop_height;

    public void setIsZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    /**
     * Reads pointer indices 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0)
                - event.getX(1);
        float y = event.getY(0)
                - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * start_x and start_y hold the finger's offset inside the view at press time, stop_x and
     * stop_y the last raw screen point, and xPoint and yPoint the raw press point used for tap
     * detection.
     */
    private int start_x, start_y, stop_x, stop_y;
    private int xPoint, yPoint;

    public interface OnZoomChangeListener {
        public void onZoomChanged(View view, int l, int t, int r, int b);
    }

    private OnZoomChangeListener onZoomChangeListener;

    public void setOnZoomChangeListener(OnZoomChangeListener onZoomChangeListener) {
        this.onZoomChangeListener = onZoomChangeListener;
    }

    /**
     * Moves each edge outward for BIGGER or inward for SMALLER by temp times the current size, so
     * with temp 0.04 a 500×800 view gains 20 px per side horizontally and 32 vertically, ending at
     * 540×864; the listener sees the same bounds.
     */
    private void setScale(float temp, int flag) {
        int l = 0, r = 0, t = 0, b = 0;
        if (flag == BIGGER) {
            l = iv.getLeft() - (int) ((temp * iv.getWidth()));
            t = iv.getTop() - (int) ((temp * iv.getHeight()));
            r = iv.getRight() + (int) ((temp * iv
                    .getWidth()));
            b = iv.getBottom() + (int) ((temp * iv
                    .getHeight()));
        } else if (flag == SMALLER) {
            l = iv.getLeft() + (int) ((temp * iv.getWidth()));
            t = iv.getTop() + (int) ((temp * iv.getHeight()));
            r = iv.getRight() - (int) ((temp * iv
                    .getWidth()));
            b = iv.getBottom() - (int) ((temp * iv
                    .getHeight()));
        }

        iv.setFrame(l, t, r, b);
        if (onZoomChangeListener != null) {
            onZoomChangeListener.onZoomChanged(iv, l, t, r, b);
        }
    }

    private void setPosition(int left, int top, int right, int bottom) {
        iv.layout(left, top, right, bottom);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Masking drops the pointer index bits so secondary-finger events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                xPoint = (int) event.getRawX();
                yPoint = (int) event.getRawY();
                stop_x = (int) event.getRawX();
                stop_y = (int) event.getRawY();
                start_x = (int) event.getX();
                // start_y is the raw y minus the view's top, so stop minus start gives the view's
                // top-left on both axes.
                start_y = stop_y - iv.getTop();
                if (event.getPointerCount() == 2) {
                    beforeLenght = spacing(event);//获取两点开始距离
                }

                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only when the raw point equals the press point to the
                // integer pixel.
                if (xPoint == (int) event.getRawX()
                        && yPoint == (int) event.getRawY()) {
                    iv.onTouchUp();
                }
                mode = NONE;
                break;
            // Lifting either finger of a pinch ends the gesture; dragging does not resume until a
            // new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // If the fingers are 10 px apart or closer, mode stays DRAG and the pinch is
                // ignored.
                if (spacing(event) > 10f) {
                    mode = ZOOM;
                    beforeLenght = spacing(event);/*获取两点开始距离*/
                }
                break;


            case MotionEvent.ACTION_MOVE:


                if (mode == DRAG) {/*单点拖动*/
                    // The view moves only while the stored position is within 88 px horizontally
                    // and 85 px vertically of its current left and top; layout uses the point
                    // saved by the previous event, and the current raw point is then stored for
                    // the next one.
                    if ((Math.abs(stop_x - start_x - iv.getLeft()) < 88)
                            && (Math.abs(stop_y - start_y - iv.getTop()) < 85)) {
                        int left = stop_x - start_x;
                        int top = stop_y - start_y;
                        int right = stop_x + iv.getWidth()
                                - start_x;
                        int bottom = stop_y - start_y
                                + iv.getHeight();
                        setPosition(left, top, right, bottom);
                        stop_x = (int) event.getRawX();
                        stop_y = (int) event.getRawY();
                    }
                } else if (mode == ZOOM) {//两点拖动
                    if (isZoom && spacing(event) > 10f) {
                        afterLenght = spacing(event);//获取两点结束距离
                        // beforeLenght advances only when a step is applied, so small movements
                        // add up until they pass 5 px; each step is one fixed 4% change however
                        // far the fingers moved.
                        float gapLenght = afterLenght - beforeLenght;
                        if (gapLenght == 0) {//没动
                            break;
                        } else if (Math.abs(gapLenght) > 5f) {//滑动灵敏点
                            if (gapLenght > 0) {
                                setScale(scale, BIGGER);//拉大
                            } else {
                                setScale(scale, SMALLER);//缩小
                            }
                            beforeLenght = afterLenght;
                        }

                    }
                }
                break;

        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }
}
