/*
 * A LinearLayout that lives in its own system-alert window and can be dragged or resized by touch.
 * init must run first: it adds the view to the WindowManager and creates the layout params that
 * every getter and layoutView read and change. Position comes from the params' x and y. Size comes
 * from the params, or from the laid-out view while they are WRAP_CONTENT. A press near a corner
 * picks a resize handle, a press elsewhere moves the whole window, and the step methods grow or
 * shrink it by move pixels.
 */
package com.brarerex;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalranix.core.utils.ViewUtils;

import java.lang.reflect.Field;

public class MoveAbleLinearLayoutEx extends LinearLayout {

    public MoveAbleLinearLayoutEx(Context context) {
        this(context, null);
    }

    public MoveAbleLinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        _1dp = ViewUtils.ConvertDimension(getResources(), "1dip");//dp单位转换
        pushMoveWidth = (int) (30 * _1dp);
    }

    /**
     * Stays true here, since no code in this class assigns it.
     */
    private boolean moveAble = true;

    private int lastX, lastY;
    private int pushPoint = 0;
    /**
     * The constructor replaces this 20 with 30dp in pixels.
     */
    int pushMoveWidth = 20;
    /**
     * Set on each ACTION_DOWN; move events within 120 ms of it are ignored.
     */
    long lastClickTime = System.currentTimeMillis();

    float _1dp;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (moveAble)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获取相对屏幕的坐标，即以屏幕左上角为原点
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    loadMovePoint();
                    lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Only the first 120 ms after a press are filtered out; after that, every move
                    // is applied, since lastClickTime changes only on ACTION_DOWN.
                    if (System.currentTimeMillis() - lastClickTime > 120) {//每次移动都会调用此方法 控制一下点击速度，过快会导致无法求取正确倍数

                        // Deltas are taken from the last applied point: a press at (100,100) and a
                        // move to (130,90) give dx 30 and dy -10.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        // With no handle, all four edges shift by the same delta, so the size
                        // stays the same.
                        if (pushPoint <= 0) {
                            // 获取移动后的位置
                            int left = getLeftEx() + dx;
                            int top = getTopEx() + dy;
                            int right = getRightEx() + dx;
                            int bottom = getBottomEx() + dy;
                            layoutView(left, top, right, bottom);
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            // This break leaves the switch and skips the handle branches below.
                            break;
                        }
                        // Each corner handle moves only the two edges that meet there: handle 1
                        // moves left and top, and handle 4 moves right and bottom.
                        if (pushPoint == 1) {
                            layoutView(getLeftEx() + dx, getTopEx() + dy, getRightEx(), getBottomEx());
                        } else if (pushPoint == 2) {
                            layoutView(getLeftEx(), getTopEx() + dy, getRightEx() + dx, getBottomEx());
                        } else if (pushPoint == 3) {
                            layoutView(getLeftEx() + dx, getTopEx(), getRightEx(), getBottomEx() + dy);
                        } else if (pushPoint == 4) {
                            layoutView(getLeftEx(), getTopEx(), getRightEx() + dx, getBottomEx() + dy);
                        }
                        // Re-anchoring after each applied step makes the next delta relative to
                        // this move, not to the original press.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    break;
            }
        // The event also goes to LinearLayout, whatever was done above.
        return super.onTouchEvent(event);
    }

    private void loadMovePoint() {
        pushPoint = 0;
        // The first matching corner wins, in the order top-left, top-right, bottom-left,
        // bottom-right. The top tests add the cached statusBarHeight field, which is 0 until
        // getStatusBarHeight has run; the bottom tests add nothing. At density 2 the handle is
        // 60px, so with the window at x 60, a press at raw x 100 falls in the left band.
        if (lastX < getLeftEx() + pushMoveWidth && lastY < getTopEx() + pushMoveWidth + statusBarHeight) {
            //left top
            pushPoint = 1;
        } else if (lastX > getRightEx() - pushMoveWidth && lastY < getTopEx() + pushMoveWidth + statusBarHeight) {
            //right top
            pushPoint = 2;
        } else if (lastX < getLeftEx() + pushMoveWidth && lastY > getBottomEx() - pushMoveWidth) {
            //left bottom
            pushPoint = 3;
        } else if (lastX > getRightEx() - pushMoveWidth && lastY > getBottomEx() - pushMoveWidth) {
            //right bottom
            pushPoint = 4;
        }
    }

    /**
     * Pixels each step method adds to or removes from the edges it moves.
     */
    int move = 3;

    //bottomright
    public void bottomRight(boolean small) {
        // small pulls the right and bottom edges in by move, and otherwise pushes them out; e.g. a
        // 200x100 window becomes 197x97.
        if (small)
            layoutView(getLeftEx(), getTopEx(), getRightEx() - move, getBottomEx() - move);
        else
            layoutView(getLeftEx(), getTopEx(), getRightEx() + move, getBottomEx() + move);
    }

    private void layoutView(int left, int top, int right, int bottom) {//移动View/设置坐标/改变形态
        // Width and height are kept at 20dp or more: at density 2, a width of 30px becomes 40 by
        // moving the right edge to left + 40.
        int minSize = (int) (20 * _1dp);
        if (right - left < minSize)
            right = left + minSize;
        if (bottom - top < minSize)
            bottom = top + minSize;
        // The size is written and pushed before the position, each with its own updateViewLayout
        // call.
        mLayoutParams.width = right - left;
        mLayoutParams.height = bottom - top;

        mWindowManager.updateViewLayout(this, mLayoutParams);
        mLayoutParams.x = left;
        mLayoutParams.y = top;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    public void bottomLeft(boolean small) {
        if (small)
            layoutView(getLeftEx() + move, getTopEx(), getRightEx(), getBottomEx() - move);
        else
            layoutView(getLeftEx() - move, getTopEx(), getRightEx(), getBottomEx() + move);
    }

    public void topRight(boolean small) {
        if (small)
            layoutView(getLeftEx(), getTopEx() + move, getRightEx() - move, getBottomEx());
        else
            layoutView(getLeftEx(), getTopEx() - move, getRightEx() + move, getBottomEx());
    }

    /**
     * Like the other resizers, this moves the corner through layoutView, so the window follows.
     */
    public void topLeft(boolean small) {
        if (small)
            layoutView(getLeftEx() + move, getTopEx() + move, getRightEx(), getBottomEx());
        else
            layoutView(getLeftEx() - move, getTopEx() - move, getRightEx(), getBottomEx());
    }

    public void bottom(boolean small) {
        if (small)
            layoutView(getLeftEx(), getTopEx(), getRightEx(), getBottomEx() - move);
        else
            layoutView(getLeftEx(), getTopEx(), getRightEx(), getBottomEx() + move);
    }

    public void top(boolean small) {
        if (small)
            layoutView(getLeftEx(), getTopEx() - move, getRightEx(), getBottomEx());
        else
            layoutView(getLeftEx(), getTopEx() + move, getRightEx(), getBottomEx());
    }

    public void right(boolean small) {
        if (small)
            layoutView(getLeftEx(), getTopEx(), getRightEx() - move, getBottomEx());
        else
            layoutView(getLeftEx(), getTopEx(), getRightEx() + move, getBottomEx());
    }

    /*起始坐标 左边*/
    public void left(boolean small) {
        if (small)
            layoutView(getLeftEx() - move, getTopEx(), getRightEx(), getBottomEx());
        else
            layoutView(getLeftEx() + move, getTopEx(), getRightEx(), getBottomEx());
    }

    int statusBarHeight = 0;

    /**
     * @return 状态栏的高度
     */
    public int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            Class<?> c = null;
            Object obj = null;
            Field field = null;
            int x = 0;
            try {
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public WordArea getWordArea() {
        WordArea wa = new WordArea();
        // The 2.3dp inset is cut to whole pixels: at density 2 it is 4, so a 200x100 window gives
        // an area 192 wide and 93 tall.
        int inset = (int) (2.3 * _1dp);
        wa.x = getLeftEx() + inset;
        // y adds the status bar height to the window's top.
        wa.y = getTopEx() + inset + getStatusBarHeight();
        wa.height = getHeightEx() - inset * 2 + 1;
        wa.width = getWidthEx() - inset * 2;
        return wa;
    }

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    public void init() {

        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams = new WindowManager.LayoutParams();

        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The window is a TYPE_SYSTEM_ALERT overlay. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL
        // lets touches outside its bounds reach the windows behind it.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // default
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window starts 60px from the left and 60px from the top, since gravity is LEFT|TOP.
        mLayoutParams.x = 60;
        mLayoutParams.y = 60;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.alpha = 0.95f;// 透明度

        // Must happen before any getter, move or layoutView call, all of which dereference
        // mLayoutParams and mWindowManager.
        mWindowManager.addView(this, mLayoutParams);
    }

    public int getLeftEx() {
        // The window's x on screen, not the view's position inside a parent.
        return mLayoutParams.x;
    }

    public int getTopEx() {
        return mLayoutParams.y;
    }

    /**
     * Right and bottom depend on width and height. While those are still WRAP_CONTENT (negative),
     * the size the view was laid out at is used until the first layoutView call.
     */
    public int getRightEx() {
        return mLayoutParams.x + getWidthEx();
    }

    public int getBottomEx() {
        return mLayoutParams.y + getHeightEx();
    }

    public int getHeightEx() {
        return mLayoutParams.height < 0 ? getHeight() : mLayoutParams.height;
    }

    public int getWidthEx() {
        return mLayoutParams.width < 0 ? getWidth() : mLayoutParams.width;
    }
}
