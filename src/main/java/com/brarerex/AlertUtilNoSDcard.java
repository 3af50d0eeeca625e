/*
 * Tells the user there is no SD card to store the recording, through AlertInActivityUtil.alert,
 * which passes the caller's activity or starts a host activity for the dialog. A single confirm
 * button closes the dialog and finishes the host activity only when one was created for it.
 */
package com.brarerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.dalranix.core.utils.RUtils;

public class AlertUtilNoSDcard {
    public static void alert(Context context) {

        AlertInActivityUtil.alert(context, new AlertInActivityUtil.AlertReadyListener() {

            @Override
            public void onReady(final Activity activity, final boolean isNewActivity) {

                // A finishing activity is about to lose its window, so the alert is skipped
                // instead of being shown on it.
                if (activity.isFinishing()) {
                    return;
                }

                // Shown here, so the confirm button can close it. It can't be cancelled, so Back
                // can't leave a host activity open behind it.
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(RUtils.getRString("fm_app_tip"))
                        .setMessage(Html.fromHtml(RUtils.getRString("fm_no_sdcard_to_store_mp4")))
                        .setNegativeButton(RUtils.getRString("fm_sure"), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Since the dialog can't be cancelled, this button is the only
                                // path that finishes a host activity; the caller's own activity
                                // stays open.
                                if (isNewActivity) {
                                    activity.finish();
                                }
                            }
                        }).show();

            }
        });

    }
}
