package com.brarerex.crop;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Writes the bitmap to path in the given format, creating the parent folders; false when it
     * can't be written.
     */
    public static boolean saveToFile(String path, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored; a folder that can't be made shows up as the stream
            // failing and false.
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // quality is ignored for PNG.
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
