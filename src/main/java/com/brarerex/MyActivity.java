/*
 * Drives a screen recording from two buttons. startRecord installs an executable through
 * ScreenCoreHandler, hands its path to a new NativeProcessRunner and, one second later, starts it
 * with a timestamped .mp4 path under /sdcard/RECTest1. stopRecording cancels a start that is still
 * pending, stops the runner and, if a path was already set, offers that file to a viewer through a
 * chooser. Both methods share the runner, the handler and outFile, so stopRecording depends on
 * state that startRecord has set. The rotation helpers turn the display state into a degree
 * string.
 */
package com.brarerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.brarerex.bakrec.ScreenCoreHandler;
import com.brarerex.floatview.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyActivity extends Activity implements View.OnClickListener {
    /**
     * Set by startRecord and kept after stop, so a non-null value means a recording was set up,
     * not that one is still running.
     */
    NativeProcessRunner mNativeProcessRunner;
    /**
     * Created in startRecord after the runner; it holds the delayed start message that
     * stopRecording cancels.
     */
    private Handler mStartHandler;

    private static boolean mMicAudio = true;
    /**
     * Absolute path of the current output; null until the delayed start has run.
     */
    private String outFile;
    private String executable;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(), "layout", "fm_main"));

        // Both buttons share this activity as their listener, and onClick tells them apart by
        // resource id.
        findViewById(MResource.getIdByName(getApplication(), "id", "start_record")).setOnClickListener(this);
        findViewById(MResource.getIdByName(getApplication(), "id", "stop_record")).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(getApplication(), "id", "start_record")) {
            startRecord();
        } else if (v.getId() == MResource.getIdByName(getApplication(), "id", "stop_record")) {
            stopRecording();
        }
    }

    public void startRecord() {
        // A recording still running, or still waiting for its delayed start, is stopped first.
        if (mNativeProcessRunner != null) {
            mStartHandler.removeCallbacksAndMessages(null);
            mNativeProcessRunner.stop();
        }
        outFile = null;
        // Each start gets a freshly installed executable path and a new runner, and the previous
        // runner is dropped once it has been stopped.
        executable = ScreenCoreHandler.install(this);
        mNativeProcessRunner = new NativeProcessRunner();

        mNativeProcessRunner.setExecutable(executable);
        mNativeProcessRunner.initialize();

        // Start recording after a one second delay
        mStartHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The output path is fixed only when the delayed message runs, so stopRecording
                // before then cancels the start, sees a null outFile and opens nothing.
                outFile = getOutputFile().getAbsolutePath();
                mNativeProcessRunner.start(outFile);
            }
        };
        // The message carries no data and matters only when it arrives;
        // removeCallbacksAndMessages(null) can take it back.
        mStartHandler.sendMessageDelayed(Message.obtain(), 1000);
    }


    public void stopRecording() {
        // Nothing to stop before startRecord has created the runner.
        if (mNativeProcessRunner == null)
            return;
        mStartHandler.removeCallbacksAndMessages(null);
        mNativeProcessRunner.stop();
        if (outFile != null) {
            openFile(new File(outFile));
        }
    }


    private void openFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        Intent it = Intent.createChooser(intent, "select");
        // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    private File getOutputFile() {
        File rootDir = new File("/sdcard", "RECTest1");
        if (!rootDir.exists()) {
            // A failed mkdirs is only logged, so the returned file can point into a directory that
            // does not exist.
            if (!rootDir.mkdirs()) {
                Log.w("RecorderService", "mkdirs failed " + rootDir.getAbsolutePath());
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmsss");
        String name = dateFormat.format(new Date());
        // The name depends only on the current time, so two calls within the same second give the
        // same path.
        String filePath = name + ".mp4";
        return new File(rootDir, filePath);
    }


    /**
     * Copies a raw resource into file in 1 KB chunks until read returns no more bytes;
     * FileOutputStream replaces any content the file already had.
     */
    private void extractResource(int resourceId, File file) throws IOException {
        InputStream in = getResources().openRawResource(resourceId);
        FileOutputStream out = new FileOutputStream(file);

        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();
    }


    /**
     * Turns the current rotation into a degree string and adds 90 for devices that are portrait by
     * nature: a portrait-natural device at 90 gives (360-90+90)%360 = 0 and at 0 gives 90, while a
     * landscape-natural device at 90 gives 270.
     */
    private String getRotation() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Configuration config = getResources().getConfiguration();
        int rotation = getRotationDeg(display);
        boolean deviceDefaultIsPortrait = getDeviceDefaultOrientation(display, config) == Configuration.ORIENTATION_PORTRAIT;
        if (deviceDefaultIsPortrait) {
            return String.valueOf((360 - rotation + 90) % 360);
        } else {
            return String.valueOf((360 - rotation) % 360);
        }
    }

    public int getDeviceDefaultOrientation(Display display, Configuration config) {
        int rotation = display.getRotation();

        // A landscape configuration at rotation 0 or 180, or a portrait one at 90 or 270, means
        // the device is landscape by nature.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        // Every other pairing, including an undefined or square orientation, is reported as
        // portrait.
        return Configuration.ORIENTATION_PORTRAIT;
    }

    private int getRotationDeg(Display display) {
        int rotation = 0;
        // An unknown rotation value falls through to 0 degrees.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                break;
        }
        return rotation;
    }
}
