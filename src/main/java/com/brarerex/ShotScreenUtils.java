/*
 * Captures an activity's window into a bitmap and writes bitmaps out as JPEG, either to a given
 * file path or to a file in the app's private storage.
 */
package com.brarerex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.dalranix.core.utils.StreamUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ShotScreenUtils {

	/**
	 * Draws the decor view into an ARGB_8888 bitmap of its size; the window must already be laid
	 * out, since a zero width or height makes createBitmap throw.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// 获取屏幕长和高
		int width = view.getWidth();
		int height = view.getHeight();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		view.draw(canvas);
		return b;
	}

	public static void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			// JPEG at quality 60. If flush throws, the stream is closed below.
			b.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		    Log.d("ShotScreenUtils", "Exception:FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
		    Log.d("ShotScreenUtils", "IOException:IOException");
			e.printStackTrace();
			StreamUtil.CloseOutputStream(fos);
		}
	}
	
	/**
	 * 将 bitmap 以 jpg 格式写入应用私有目录下的文件, 该文件只有本应用可读
	 * */
	public static void copyBitmapToPubliclyAccessibleFile(Context ctx, 
			Bitmap bmp, String filename) {
        FileOutputStream fos = null;
		try {
			// The old file is deleted first, so MODE_APPEND starts an empty file, and quality is
			// 40. If opening fails, fos stays null and the close in finally throws into its empty
			// catch.
			ctx.deleteFile(filename);
            fos = ctx.openFileOutput(filename, Context.MODE_APPEND);
            bmp.compress(Bitmap.CompressFormat.JPEG, 40, fos);
		} catch (FileNotFoundException e) {
		    Log.d("ShotScreenUtils", "Exception:FileNotFoundException");
			e.printStackTrace();
		}
		finally {
			try {
				fos.close();
			} catch (Exception e2) {
			}
		}
	}
}
