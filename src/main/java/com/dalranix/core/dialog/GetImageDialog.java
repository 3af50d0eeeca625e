/*
 * Lets the user get a cropped image from the camera or from storage, through a two-item dialog and
 * a chain of started activities. Both paths end in doCropImage, which asks a crop activity to
 * write a fixed file on external storage. The host activity must forward its onActivityResult
 * calls here so that each step can start the next one. When the crop result arrives and that file
 * exists, the registered listener receives it, and onDestroy removes both working files.
 */
package com.dalranix.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalranix.core.utils.RUtils;

import java.io.File;

public class GetImageDialog {
    /**
     * Request codes for the three activities this class starts; onActivityResult acts on codes 1
     * to 3 whatever started them, so the host should not use these values for its own requests.
     */
    private final int CHOOSE_FROM_STORAGE = 1;
    private final int ON_CROP_IMAGE = 2;
    private final int PICK_FROM_CAMERA = 3;
    private Activity activity;

    private OnPickImageListener listener;
    private AlertDialog dialog;

    public GetImageDialog(Activity activity) {
        // Item order is matched by the switch in onClick: index 0 starts the camera and index 1
        // opens the storage picker.
        final String[] items = new String[]{RUtils.getRString("fm_capture_image_in_mobile"),
                RUtils.getRString("fm_local_image_in_mobile")};
        this.activity = activity;

        this.dialog = new AlertDialog.Builder(activity).setTitle(
                RUtils.getRString("fm_choose_photo_type")).setItems(items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                doTakePhotoAction();
                                break;
                            case 1:
                                doChoosePhotoAction();
                                break;
                        }
                    }
                }).create();
    }

    public void setOnPickImageListener(OnPickImageListener listener) {
        this.listener = listener;
    }

    public void show() {
        this.dialog.show();
    }

    public void cancel() {
        this.dialog.cancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled step ends the flow without calling the listener.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_FROM_STORAGE:
                    doCropImage(data.getData());
                    break;
                case ON_CROP_IMAGE:
                    // The crop file is deleted before each crop starts, so its existence here
                    // means this crop wrote it.
                    if (getOutputCropFile().exists()) {
                        if (listener != null) {
                            listener.onPick(getOutputCropFile());
                        }
                    } else {
                        Toast.makeText(activity,
                                RUtils.getRString("fm_crop_image_fail"),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case PICK_FROM_CAMERA:
                    // The camera result intent is not read; the photo is in the file passed as
                    // EXTRA_OUTPUT by doTakePhotoAction.
                    doCropImage(Uri.fromFile(getOutputFile()));
                    break;
            }
        }
    }

    private void doTakePhotoAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOutputFile()));
        activity.startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    private File getOutputFile() {
        return new File(Environment.getExternalStorageDirectory(), "output_temp_image.jpg");
    }

    private File getOutputCropFile() {
        return new File(Environment.getExternalStorageDirectory(), "output_crop_image.jpg");
    }

    private void doChoosePhotoAction() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // An explicit component is tried first; if it is missing, the component is cleared so any
        // matching picker can answer, and a chooser is the last resort.
        intent.setClassName("com.android.camera", "com.android.camera.GalleryPicker");
        try {
            activity.startActivityForResult(intent, CHOOSE_FROM_STORAGE);
        } catch (ActivityNotFoundException ex) {
            try {
                intent.setComponent(null);
                activity.startActivityForResult(intent, CHOOSE_FROM_STORAGE);
            } catch (Exception ex2) {
                activity.startActivityForResult(Intent.createChooser(intent, "Select Image"),
                        CHOOSE_FROM_STORAGE);
            }
        }
    }

    private void doCropImage(Uri uri) {
        Intent innerIntent = new Intent("com.android.camera.action.CROP");
        innerIntent.setDataAndType(uri, "image/*");
        // Requests a 3:4 crop area and a 300 by 400 output.
        innerIntent.putExtra("aspectX", 3);
        innerIntent.putExtra("aspectY", 4);
        innerIntent.putExtra("outputX", 300);
        innerIntent.putExtra("outputY", 400);
        innerIntent.putExtra("noFaceDetection", false);

        // Removing the old result first keeps onActivityResult from reporting a stale crop as a
        // new one.
        if (getOutputCropFile().exists()) {
            getOutputCropFile().delete();
        }
        innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOutputCropFile()));

        // Three explicit crop activities are tried in order, each only after
        // ActivityNotFoundException; then the component is cleared and a chooser lets the system
        // pick. Other exceptions propagate.
        try {
            innerIntent.setClassName("com.android.camera", "com.android.camera.CropImage");
            activity.startActivityForResult(innerIntent, ON_CROP_IMAGE);
        } catch (ActivityNotFoundException ex) {
            try {
                innerIntent.setClassName("com.cooliris.media", "com.cooliris.media.CropImage");
                activity.startActivityForResult(innerIntent, ON_CROP_IMAGE);
            } catch (ActivityNotFoundException ex1) {
                try {
                    innerIntent.setClassName("com.android.gallery", "com.android.camera.CropImage");
                    activity.startActivityForResult(innerIntent, ON_CROP_IMAGE);
                } catch (ActivityNotFoundException ex2) {
                    innerIntent.setComponent(null);
                    activity.startActivityForResult(
                            Intent.createChooser(innerIntent, ""),
                            ON_CROP_IMAGE);
                }
            }
        }
    }

    /**
     * Deletes both working files and ignores the delete results; since the cropped file is one of
     * them, call this only after the listener has used it.
     */
    public void onDestroy() {
        getOutputFile().delete();
        getOutputCropFile().delete();
    }

    public boolean isShowing() {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        } else {
            return true;
        }
    }

    public interface OnPickImageListener {
        /**
         * Receives the cropped file at its fixed path, which the next crop overwrites and
         * onDestroy removes, so read or copy it before then.
         */
        void onPick(File imageFile);
    }

}
