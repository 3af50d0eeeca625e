/*
 * Floating view moved around the screen by updating WindowManager layout params taken from the
 * application object. Touch handling separates a tap, a long press and a drag. A move of more than
 * 15dip from the last point drags the view and saves the final x and y to preferences on release.
 * Staying within 15dip for over 1000 ms calls the long-click listener on each move. Releasing
 * without a drag or long press, more than 20 ms after touching down, calls the click listener.
 * Detaching from the window is reported to onVisibilityChangedListener as GONE.
 */
package com.brarerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.SharedPreferencesUtils;
import com.dalranix.core.utils.ViewUtils;

import java.lang.reflect.Field;

public class FloatView extends LinearLayout
{
    /**
     * Finger offset inside the view at ACTION_DOWN; it is subtracted when placing the view, so the
     * view keeps the same offset under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Raw screen coordinates of the latest event, with y reduced by the status bar height.
     */
    private float x;
    private float y;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    /**
     * Raw position at down and after each drag step; the 15dip threshold is measured from here.
     */
    private float lastX;
    private float lastY;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drag positions are written into this params object, which is then passed to
        // updateViewLayout.
        wmParams = ExApplication.Get().getMyWmParams();
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 15dip in pixels: a move must exceed this on either axis to count as a drag.
        _15dip = (int) ViewUtils.ConvertDimension(getResources(), "15dip");
    }

    private long startClickTime;

    /**
     * Set once a drag starts in the current gesture; after that, every move drags and the
     * long-press check is skipped.
     */
    private boolean updatePosition = false;
    private boolean longClick = false;

    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        // wmParams.y is derived from this value, so the status bar height is taken off the raw y.
        y = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = System.currentTimeMillis();
                longClick = false;
                updatePosition = false;
                // state is 0 after down, 2 while moving and 1 after release.
                state = 0;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                state = 2;
                // With no drag yet and the move within 15dip on both axes, the move counts as a
                // hold. For example, if _15dip is 30 px, a 20 px move is a hold and a 31 px move
                // starts a drag.
                if (!updatePosition && !(Math.abs(lastX - event.getRawX()) > _15dip)
                        && !(Math.abs(lastY - event.getRawY()) > _15dip)) {
                    if (!updatePosition) {
                        long clickTime = System.currentTimeMillis() - startClickTime;
                        // The listener fires on every qualifying move after 1000 ms, not just
                        // once; longClick then suppresses the click on release.
                        if (clickTime > 1000) {
                            if (mOnLongClickListener != null) {
                                mOnLongClickListener.onLongClick(this);
                                longClick = true;
                            }
                        }
                    }
                    // A hold falls through to super.onTouchEvent, while a drag returns true
                    // directly.
                    break;
                }
                // Once set, the threshold is no longer checked for this gesture, so later small
                // moves still drag.
                updatePosition = true;
                updateViewPosition();
                // The reference point is moved, so the next threshold check is measured from the
                // latest drag position.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!updatePosition) {
                    long clickTime = System.currentTimeMillis() - startClickTime;
                    if (!longClick) {
                        // A release more than 20 ms after down, with no drag or long press, counts
                        // as a click; a 10 ms tap fires nothing.
                        if (clickTime > 20) {
                            if (mOnClickListener != null)
                                mOnClickListener.onClick(this);
                        }
                    }
                }
                else {
                    // The position is saved once, at release after a drag, not on every move.
                    saveViewPosition();
                }
                state = 1;
                mTouchStartY = 0;
                mTouchStartX = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void saveViewPosition() {
        SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(getContext());
        // Two separate edits, each committed synchronously, under float_view_x and float_view_y.
        sp.edit().putInt("float_view_x", wmParams.x).commit();
        sp.edit().putInt("float_view_y", wmParams.y).commit();
    }

    private void updateViewPosition() {
        // Example: raw finger (500, 800), status bar 50, touch offset (20, 30) gives x = 500 - 20
        // = 480 and y = 750 - 30 = 720.
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(this, wmParams);
    }

    int statusBarHeight = 0;
    private OnClickListener mOnClickListener;
    private OnLongClickListener mOnLongClickListener;
    private int _15dip;
    public VisibilityChangedListener onVisibilityChangedListener;

    public int getStatusBarHeight() {
        // Zero means not yet found, so a failed lookup is retried on every call and returns 0,
        // leaving y unadjusted.
        if (statusBarHeight == 0) {
            Class<?> c = null;
            Object obj = null;
            Field field = null;
            int x = 0;
            try {
                // Reflection reads the status_bar_height resource id from the internal R$dimen
                // class, then resolves that id to pixels.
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

    int state;

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept in its own field and not passed to super, so clicks come only from
        // the touch logic above.
        if (!isClickable()) {
            setClickable(true);
        }
        mOnClickListener = l;
    }

    /**
     * This overrides View.setOnLongClickListener the same way, so long presses come only from the
     * 1000 ms hold check.
     */
    public void setOnLongClickListener(OnLongClickListener l) {
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        mOnLongClickListener = l;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Visibility changes are only passed to super; the listener hears only about detaching.
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching is reported as GONE, whatever the view's visibility was.
        if (onVisibilityChangedListener != null) {
            onVisibilityChangedListener.onVisibilityChanged(this, GONE);
        }
    }

    /**
     * Callback for detachment, receiving this view and GONE.
     */
    public interface VisibilityChangedListener {
        public void onVisibilityChanged(View changedView, int visibility);
    }
}
