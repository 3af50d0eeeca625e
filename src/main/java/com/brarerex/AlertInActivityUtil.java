package com.brarerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

//alert on an activity even there is no activity on view now
public class AlertInActivityUtil extends Activity {

    public static AlertReadyListener listener;

    public interface AlertReadyListener {
        public void onReady(Activity activity, boolean createdNewActivity);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // After the process was restored no alert is waiting, so there is nothing to show.
        if (listener == null) {
            finish();
            return;
        }
        // Passes true so the listener knows to finish this activity when its dialog goes away.
        listener.onReady(this, true);
    }

    /**
     * An activity context shows the dialog directly; any other context stores the listener and
     * launches this activity, which calls back from onCreate.
     */
    public static void alert(Context context, AlertReadyListener listener) {
        if (context instanceof Activity) {
            listener.onReady((Activity) context, false);
        }
        else {
            // Kept in a static field because the new activity cannot receive the listener through
            // the intent; a second alert before onCreate replaces the first.
            AlertInActivityUtil.listener = listener;
            Intent intent = new Intent();
            intent.setClass(context, AlertInActivityUtil.class);
            // Needed because starting an activity from a non-activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // do not finish activity on back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
