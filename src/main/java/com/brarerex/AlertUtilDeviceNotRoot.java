/*
 * Tells the user the device is not rooted, through AlertInActivityUtil.alert, which either uses
 * the caller's activity or starts a host activity to carry the dialog. One button opens a web
 * search about rooting this brand and model. The other opens a store page for another package and
 * then calls ExitAppUtil.exitAppImmediately. Cancelling finishes the host activity only when one
 * was created for the dialog.
 */
package com.brarerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.URIUtils;

public class AlertUtilDeviceNotRoot {
    public static void alert(Context context) {

        AlertInActivityUtil.alert(context, new AlertInActivityUtil.AlertReadyListener() {

            @Override
            public void onReady(final Activity activity, final boolean isNewActivity) {
                		// Shown here, so its buttons and the cancel listener are live.
                		new AlertDialog.Builder(activity)
                        .setTitle(RUtils.getRString("fm_app_tip"))
        				.setMessage(Html.fromHtml(RUtils.getRString("fm_no_root_tip_content")))
                        .setPositiveButton(RUtils.getRString("fm_about_root"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The query joins brand and model with "+", so brand B and model M
                                // give a query ending in root+B+M.
                                String url = new StringBuilder("https://www.google.com/#hl=en&q=root+")
                                        .append(Build.BRAND).append("+").append(Build.MODEL)
                                        .toString();
                					
                					UtilOpenUrl.openUrl(activity, url);
                					
                                // cancel() also runs the cancel listener, so a host activity
                                // created for the dialog is finished after the page opens.
                                dialog.cancel();

                            }
                        })
                            .setNegativeButton(RUtils.getRString("fm_download_noroot_version"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = URIUtils.create("market://details?id=com.screenrecnoroot");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);

                                // The transition runs only on an activity the caller already had,
                                // not on a host activity created just for the dialog.
                                if (!isNewActivity) {
                                    ActivityAnimationSwitcherUtils.start(activity);
                                }
                                // Cancelling first lets the cancel listener finish any host
                                // activity, and only then is the app exit called.
                                dialog.cancel();
                                ExitAppUtil.exitAppImmediately(activity);
                            }
                        })
                         .setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Back or an outside touch also ends here; the caller's own
								// activity is left open.
								if (isNewActivity) {
								activity.finish();
								}
								
							}
						}).show();

            }
        });

    }
}
