package com.brarerex.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that CropImageOnTouchListener moves and resizes: setFrame is public so the listener
 * can give it new bounds while zooming, and a tap on it counts as a click.
 */
public class CropImageView extends ImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Widens ImageView's protected setFrame; the result tells whether the size or position
     * changed.
     */
    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    /**
     * Called by the touch listener when a press is released where it began.
     */
    public void onTouchUp() {
        performClick();
    }
}
