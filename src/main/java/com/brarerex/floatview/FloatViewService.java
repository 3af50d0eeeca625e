package com.brarerex.floatview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brarerex.FloatView;
import com.dalranix.core.app.ExApplication;

/**
 * Shows the floating control (a FloatView holding an icon) above other windows while running.
 */
public class FloatViewService extends Service {
	private WindowManager wm;
	private FloatView floatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built on the application context, so the overlay is not tied to any activity.
		floatView = new FloatView(getApplicationContext());
		ImageView icon = new ImageView(this);
		icon.setImageResource(MResource.getIdByName(getApplication(), "drawable", "fm_float_icon"));
		floatView.addView(icon);
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The params hold the position saved last (float_view_x/y), read when the app started.
		wm.addView(floatView, ExApplication.Get().getMyWmParams());
	}

	@Override
	public void onDestroy() {
		// Required, since a view left in the window manager outlives the service.
		wm.removeView(floatView);
		super.onDestroy();
	}
}
