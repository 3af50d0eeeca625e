/*
 * Warns that the device is unsupported, through AlertInActivityUtil.alert, which passes the
 * caller's activity or starts a host activity. The positive button opens a bundled HTML page on
 * supported devices in HtmlDocumentActivity, picking the Chinese or English page from the default
 * locale. The negative button closes the dialog and calls ExitAppUtil.exitAppImmediately.
 * Cancelling finishes the host activity only if one was created.
 */
package com.brarerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import com.dalranix.core.utils.RUtils;

import java.util.Locale;

public class AlertUtilNotSupportDevice {
    public static void alert(Context context) {
        AlertInActivityUtil.alert(context, new AlertInActivityUtil.AlertReadyListener() {

            @Override
            public void onReady(final Activity activity, final boolean isNewActivity) {
                // Calls show(), so its buttons and cancel listener are live.
                new AlertDialog.Builder(activity)
                        .setTitle(RUtils.getRString("fm_app_tip"))
                        .setMessage(Html.fromHtml(RUtils.getRString("fm_unsupport_tip_content")))
                        .setPositiveButton(RUtils.getRString("fm_support_device"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Locale locale = Locale.getDefault();
                                // Only the language codes are compared, and new Locale("zh", "",
                                // "") has language "zh", so any Chinese locale such as zh_CN or
                                // zh_TW gets the Chinese page and every other language gets
                                // English.
                                boolean isZh = locale.getLanguage().equals(new Locale("zh", "", "").getLanguage());
                                Intent it = new Intent();
                                String url = "";
                                if (isZh) {
                                    url = "file:///android_asset/support_device_zh.html";
                                }
                                else {
                                    url = "file:///android_asset/support_device_en.html";
                                }

                                it.setClass(activity, HtmlDocumentActivity.class);
                                // The chosen asset path is passed as the "url" string extra.
                                it.putExtra("url", url);
                                activity.startActivity(it);
                                // Unlike the not-rooted alert, the transition runs here even on a
                                // host activity.
                                ActivityAnimationSwitcherUtils.start(activity);
                                // cancel() fires the cancel listener, which finishes a host
                                // activity created for the dialog, leaving the document page on
                                // top.
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(RUtils.getRString("fm_cancel"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling first lets the listener finish any host
                                        // activity before the app exit is called.
                                        dialog.cancel();
                                        ExitAppUtil.exitAppImmediately(activity);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Back or an outside touch also lands here; only a host
                                        // activity created for the dialog is finished.
                                        if (isNewActivity) {
                                            activity.finish();
                                        }

                                    }
                                }).show();
            }
        });

    }
}
