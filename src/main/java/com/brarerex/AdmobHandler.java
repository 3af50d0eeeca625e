/*
 * Static loadAd hook taking a layout; its body is empty, so calling it changes nothing.
 */
package com.brarerex;

import android.widget.LinearLayout;

class AdmobHandler {

    public static void loadAd(LinearLayout adLayout) {
    }


}
