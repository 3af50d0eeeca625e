/*
 * A LinearLayout that converts 1dp to pixels, reads the status bar height and reads the screen
 * size when it is built. It reports an inset text area for its current bounds. Touches pass
 * straight to LinearLayout, and the resize and layout methods have empty bodies. On the first
 * non-zero width it calls initView. On the first layout it lays itself out once more at mLeft,
 * mTop, mRight and mBottom.
 */
package com.brarerex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dalranix.core.utils.ViewUtils;

import java.lang.reflect.Field;

public class MoveAbleLinearLayout extends LinearLayout{
	/**
	 * Pixels per dp from ViewUtils; it scales the 30dp handle width and the 11dp text inset.
	 */
	float _1dp;
	
	public MoveAbleLinearLayout(Context context) {
		this(context,null);
	}

	public MoveAbleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_1dp=ViewUtils.ConvertDimension(getResources(), "1dip");//dp单位转换
		pushMoveWidth=(int) (30*_1dp);
		
		// Called for its side effect: it caches statusBarHeight, which loadMovePoint reads
		// directly.
		getStatusBarHeight();//获取statusbar高度
		
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
	}
	
	public void initView() {
		layoutView(getLeft(),getTop(),getRight(),getBottom());
	}

	private final boolean moveAble=false;

	private int lastX, lastY;
	private int pushPoint = 0;
	int pushMoveWidth;
	int screenWidth;
	int screenHeight;
	long lastClickTime=System.currentTimeMillis();
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void loadMovePoint() {
		pushPoint=0;
		// Hit test for the handle under (lastX, lastY). Each later match overwrites an earlier
		// one, so the center zones 5 to 8 take precedence over the corners 1 to 4. At density 2
		// the handle is 60px, so with left 0 and width 400, an x of 390 is on the right edge.
		if(lastX>getLeft()+getWidth()-pushMoveWidth&&lastY>getTop()+getHeight()-pushMoveWidth)
			pushPoint=4;
		if(lastX>getLeft()+getWidth()-pushMoveWidth&&lastY<getTop()+pushMoveWidth+statusBarHeight)
			pushPoint=2;
		if(lastX<getLeft()+pushMoveWidth&&lastY<getTop()+pushMoveWidth+statusBarHeight)
			pushPoint=1;
		if(lastX<getLeft()+pushMoveWidth&&lastY>getTop()+getHeight()-pushMoveWidth)
			pushPoint=3;
		int width=getRight()-getLeft();
		int height=getBottom()-getTop();
		
		int topLeftPoint=getLeft()+width/2;
		
		// The top-center zone lies within half a handle of the horizontal middle: a middle of 200
		// and a handle of 60 give x strictly between 170 and 230.
		if(lastX>topLeftPoint-pushMoveWidth/2&&lastX<topLeftPoint+pushMoveWidth/2&&lastY>getTop()+getStatusBarHeight()&&lastY<getTop()+pushMoveWidth+getStatusBarHeight())//topcenter
			pushPoint=5;
		if(lastX>getLeft()+width-pushMoveWidth&&lastX<getLeft()+width&&lastY>getTop()+height/2-pushMoveWidth/2+getStatusBarHeight()&&lastY<getTop()+height/2+pushMoveWidth+getStatusBarHeight())//right_center
			pushPoint=6;
		if(lastX>getLeft()&&lastX<getLeft()+pushMoveWidth&&lastY>getTop()+height/2-pushMoveWidth/2+getStatusBarHeight()&&lastY<getTop()+height/2+pushMoveWidth+getStatusBarHeight())//left_center
			pushPoint=7;
		if(lastX>topLeftPoint-pushMoveWidth/2&&lastX<topLeftPoint+pushMoveWidth/2&&lastY<getBottom()+statusBarHeight&&lastY>getBottom()+statusBarHeight-pushMoveWidth)//bottom_Center
			pushPoint=8;
	}

	int move=3;

	//bottomright
	public void bottomRight(boolean small) {
	}
	
	int c = Color.parseColor("#7F000000");
	int t=Color.parseColor("#00000000");

	public void layoutView(int left,int top,int right,int bottom){

	}
	private Bitmap bitmap;

	public void layoutBtn() {
	}

	
	/**
	 * mLeft starts at -1 and the other three at 0; these are the bounds the first onLayout
	 * applies.
	 */
	int mLeft=-1,mTop,mRight,mBottom;

	
	public void bottomLeft(boolean small) {
	}
	public void topRight(boolean small) {
	}
	public void topLeft(boolean small) {
	}
	public void bottom(boolean small) {
	}
	public void top(boolean small) {
	}
	public void right(boolean small) {
	}
	/*起始坐标 左边*/
	public void left(boolean small) {
	}
	
	int statusBarHeight=0;
	/**
	 * @return 状态栏的高度
	 */
	public int getStatusBarHeight() {
		// Zero doubles as "not read yet", so a failed lookup is retried on every call, and a real
		// height of 0 is never cached.
		if(statusBarHeight==0){
			Class<?> c = null;
			Object obj = null;
			Field field = null;
			int x = 0;
			try {
				// Looks up the platform's internal status_bar_height dimension id by reflection,
				// then resolves it to pixels for this view's resources.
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
	
	/**
	 * Inner text area, inset by 11dp on every side. At density 2, the inset is 22px,
	 * so a 200px-wide view gives 200-44-2+1 = 155.
	 */
	public WordArea getWordArea(){
        WordArea wa=new WordArea();
        int inset=(int) (11*_1dp);
        wa.x=getLeft()+inset;
        wa.y=getTop()+inset+getStatusBarHeight();
        wa.height=(int) (getHeight()-inset*2-_1dp)+1;
        wa.width=(int) (getWidth()-inset*2-_1dp)+1;
        return wa;
    }
	
	boolean trueLayout=false;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Calling layout inside onLayout triggers onLayout again; the flag stops that second pass
		// from calling layout once more.
		if(!trueLayout){
			trueLayout=true;
			layout(mLeft,mTop, mRight, mBottom);
		}
	}
	
	public void setMoveAble(boolean moveAble) {
	}

	private boolean inited=false;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs initView only the first time a positive width arrives; any exception it throws is
		// swallowed.
		if(w>0&&!inited){
			inited=true;
			try{
				initView();
			}catch (Exception e) {
			}
		}
	}

	public void onDestroy() {
		// Recycles only a bitmap that exists and isn't recycled yet, so calling onDestroy again
		// does nothing.
		if(bitmap!=null&&!bitmap.isRecycled())
			bitmap.recycle();
	}
}
