/*
 * Static alert entry point taking a context; its body is empty, so it shows nothing.
 */
package com.brarerex;

import android.content.Context;

public class AlertUtilNoAuthDialog {
    public static void alert(Context context) {
    }
}
