/*
 * Runs image picking, camera capture and cropping through activity results, keeping the request
 * options in static fields between the start call and the result callback. show reads the options
 * from the request Intent and starts either a gallery picker or the camera. The host ExActivity
 * must then forward its onActivityResult here, which dispatches on the request code. A chosen
 * image is either resolved to a file path or sent to CropActivity, and a camera shot is found on
 * disk or rebuilt from the returned Intent, then returned or cropped. A crop result is optionally
 * scaled to outputX by outputY, every finished path reaches the activity through onCropImage, and
 * mLock serializes show and result handling over the shared state.
 */
package com.brarerex.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.app.ExApplication;

import java.io.File;
import java.io.InputStream;

/**
 * Function: get of use sdcard image or camera take image . <br/>
 */
public class CropImageUtils {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CHOOSE_FROM_STORAGE = 1021;
    private static final int CROP_AN_IMAGE = 1022;
    private static final int TAKE_FROM_CAMERA = 1023;
    private static final Object mLock = new Object();


    /**
     * Values for the 'action' extra: ACTION_SELECT returns a picked file's path,
     * ACTION_SELECT_CROP picks then crops, ACTION_TAKE_CROP shoots then crops, and any other value
     * shoots without cropping.
     */
    public static int ACTION_SELECT = 1021;
    public static int ACTION_SELECT_CROP = 1023;
    public static int ACTION_TAKE_CROP = 1024;
    private static int action = ACTION_SELECT;
    private static int aspectX = 2;
    private static int aspectY = 3;

    /**
     * if both outputX and outputY are greater than 0 the cropped bitmap
     * is scaled to width = outputX, height = outputY
     */
    private static int outputX = -1;
    private static int outputY = -1;
    /*
     * # EXTRA AVAILABLE #(choose,crop,take)
     * 'action'
     * 'aspectX'
     * 'aspectY'
     * 'outputX'
     * 'outputY'
     */
    public static void show(ExActivity activity, Intent requestIntent) {

        // When external storage is not mounted, nothing starts and the activity shows an alert
        // instead.
        if (!checkHasSDCard(activity)) {
            return;
        }
        synchronized (mLock) {
            // Each call overwrites all five options, falling back to 2, 3, -1, -1 and
            // ACTION_SELECT for missing extras; the result handlers read these values later.
            aspectX = requestIntent.getIntExtra("aspectX", 2);
            aspectY = requestIntent.getIntExtra("aspectY", 3);
            outputX = requestIntent.getIntExtra("outputX", -1);
            outputY = requestIntent.getIntExtra("outputY", -1);
            action = requestIntent.getIntExtra("action", ACTION_SELECT);

            if (ACTION_SELECT == action || ACTION_SELECT_CROP == action) {
                doChooseImageAction(activity);
            } else {
                doTakeImageAction(activity);
            }

        }

    }

    /**
     * check if have sdcard
     */
    private static boolean checkHasSDCard(ExActivity activity) {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            activity.alert("please install your sdcard.");
            return false;
        }
    }

    /**
     * take image from camera
     */
    private static void doTakeImageAction(ExActivity activity) {
        try {
            // With storage mounted the camera writes to the fixed take file that
            // onTakeImageFromCamera reads back; otherwise the camera decides how to return the
            // image.
            Intent factoryIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String sdStatus = Environment.getExternalStorageState();
            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                factoryIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOutputTakeFile()));
            }
            // If no camera activity exists, the ActivityNotFoundException is swallowed and no
            // result ever arrives.
            activity.startActivityForResult(factoryIntent, TAKE_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            /*can't find the available camera*/
        }

    }

    /**
     * Choose image from sdcard
     */
    private static void doChooseImageAction(ExActivity activity) {
        Intent factoryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        factoryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        factoryIntent.setType("image/*");
        factoryIntent.setClassName("com.android.camera", "com.android.camera.GalleryPicker");
        try {
            activity.startActivityForResult(factoryIntent, CHOOSE_FROM_STORAGE);
        } catch (Exception ex) {
            factoryIntent.setComponent(null);
            activity.startActivityForResult(Intent.createChooser(factoryIntent, "select app to open"),CHOOSE_FROM_STORAGE);
        }
    }

    public static void onActivityResult(ExActivity activity, int requestCode, int resultCode, Intent data) {

        synchronized (mLock) {

            // Cancelled results and unknown request codes are ignored, so the activity gets no
            // callback for them.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case CHOOSE_FROM_STORAGE:

                        // A choice without a data Uri is dropped without an alert.
                        if (data != null && data.getData() != null) {
                            onChooseImageFromStorage(activity, data.getData());
                        }
                        break;
                    case TAKE_FROM_CAMERA:
                        onTakeImageFromCamera(activity, data);
                        break;
                    case CROP_AN_IMAGE:
                        onCropAnImage(activity, data);
                        break;
                }
            }
        }
    }

    /**
     * take image from camera and crop to given size.
     */
    private static void onTakeImageFromCamera(ExActivity activity, Intent data) {
        String sdStatus = Environment.getExternalStorageState();

        File outFile = null;
        // With storage mounted, the camera's file is used and the returned Intent is ignored.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            outFile = getOutputTakeFile();
        } else {


            // Without mounted storage, any old take file is deleted, and the image comes from a
            // 'data' Bitmap extra or else is decoded from the returned Uri, then saved as a JPEG
            // at quality 90 to the crop file; errors while reading the Uri are swallowed.
            getOutputTakeFile().delete();
            /**some device they had used data save some info*/
            Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                outFile = getOutputCropFile();
                ImageUtils.saveToFile(outFile.getAbsolutePath(), bitmap, 90, Bitmap.CompressFormat.JPEG);
            } else {
                /**some device they had set action for camera*/
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    try {
                        ContentResolver cr = activity.getContentResolver();
                        InputStream inputStream = cr.openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        outFile = getOutputCropFile();
                        ImageUtils.saveToFile(outFile.getAbsolutePath(), bitmap, 90, Bitmap.CompressFormat.JPEG);
                    } catch (Exception e) {
                    }


                }

            }
        }

        // Only a file that exists is passed on; ACTION_TAKE_CROP sends it to CropActivity and any
        // other action returns its path.
        if (outFile != null && outFile.exists() == true) {
            if (ACTION_TAKE_CROP == action) {
                doCropImageAction(activity, Uri.fromFile(outFile));
            } else {
                String path = outFile.getAbsolutePath();
                onGetResultPath(activity, path);
            }
        } else {
            activity.alert("take picture failure.");
        }

    }

    /**
     * Reads the 'path' extra from CropActivity's result; when both outputX and outputY are
     * positive, the image is stretched to exactly that size, so a 600×900 crop with 300 and 300
     * scales by 0.5 and about 0.333 to 300×300, ignoring its aspect ratio.
     */
    private static void onCropAnImage(ExActivity activity, Intent data) {

        String path = data.getStringExtra("path");
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix m = new Matrix();
            int sWidth = bitmap.getWidth();
            int sHeight = bitmap.getHeight();

            if (outputX > 0 && outputY > 0) {
                float xScale = (float) outputX / sWidth;
                float yScale = (float) outputY / sHeight;
                m.postScale(xScale, yScale);
            }

            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // Without a scale, createBitmap may hand back the source itself, so the source is
            // recycled only after the save.
            ImageUtils.saveToFile(getOutputCropFile().getAbsolutePath(), newBitmap, 90, Bitmap.CompressFormat.JPEG);
            bitmap.recycle();
            newBitmap.recycle();
            // The path handed over is the shared crop file, so the next crop or unmounted camera
            // shot replaces its contents.
            onGetResultPath(activity, getOutputCropFile().getAbsolutePath());
        } else {
            activity.alert("crop failure.");
        }

    }

    private static void onGetResultPath(ExActivity activity, String path) {

        // Every successful flow ends here with one onCropImage call.
        activity.onCropImage(path);
    }

    /**
     * choose image from sdcard,is or not crop to given size.
     */
    private static void onChooseImageFromStorage(ExActivity activity, Uri data) {
        // ACTION_SELECT needs a file path resolved through MediaStore; ACTION_SELECT_CROP passes
        // the Uri straight to CropActivity without resolving a path.
        if (ACTION_SELECT == action) {
            String path = getUriFileRealPath(activity, data);
            if (path != null) {
                onGetResultPath(activity, path);
            } else {
                activity.alert("choose image failure.");
            }
        } else {
            doCropImageAction(activity, data);
        }

    }

    /**
     * Looks up the file path behind a content Uri through MediaStore DATA; null when there is no
     * cursor, no DATA column or no row.
     */
    private static String getUriFileRealPath(ExActivity context, Uri uri) {

        String pro[] = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor actualImageCursor = context.managedQuery(uri, pro, null, null, null);
        if (actualImageCursor == null)
            return null;
        int actual_image_column_index = actualImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (actual_image_column_index < 0 || !actualImageCursor.moveToFirst())
            return null;
        return actualImageCursor.getString(actual_image_column_index);
    }


    /**
     * crop images
     */
    private static void doCropImageAction(ExActivity activity, Uri data) {
        // Only the aspect ratio goes to CropActivity; outputX and outputY stay in this class and
        // are applied in onCropAnImage.
        Intent it = new Intent();
        it.setData(data);
        it.putExtra("aspectX", aspectX);
        it.putExtra("aspectY", aspectY);
        it.setClass(activity, CropActivity.class);
        activity.startActivityForResult(it, CROP_AN_IMAGE);

    }


    /**
     * Creates the external temp directory when storage is mounted; the fallback under getFilesDir
     * is only built as a path, with no directory created.
     */
    private static File getOutputCropFile() {

        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            new File("/sdcard/.tonight/temp/").mkdirs();
            return new File("/sdcard/.tonight/temp/crop_image_activity.jpg");
        } else {
            File dir = ExApplication.Get().getFilesDir();
            File file = new File(dir, "temp/");
            return new File(file, "crop_image_activity.jpg");
        }
    }

    /**
     * Same locations as getOutputCropFile but a different name, so a camera shot and its crop
     * never share a file.
     */
    private static File getOutputTakeFile() {


        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            new File("/sdcard/.tonight/temp/").mkdirs();
            return new File("/sdcard/.tonight/temp/take_image_activity.jpg");
        } else {
            File dir = ExApplication.Get().getFilesDir();
            File file = new File(dir, "temp/");
            return new File(file, "take_image_activity.jpg");
        }
    }


}
