package com.brarerex;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the native recorder (installed by ScreenCoreHandler) as a process reading the frame buffer
 * and writing the output file; "q" on its input ends the recording.
 */
public class NativeProcessRunner {
    private static final String TAG = "NativeProcessRunner";
    private String executable;
    private ProcessBuilder processBuilder;
    private Process process;

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    /**
     * Must run before start. Merging stderr into stdout lets a single drain thread keep both pipes
     * empty.
     */
    public void initialize() {
        processBuilder = new ProcessBuilder().redirectErrorStream(true);
    }

    public void start(String outFile) {
        try {
            // Reads frames from the fb0 device as fbdev input and writes outFile; a failed launch
            // becomes an unchecked exception.
            process = processBuilder.command(executable, "-f", "fbdev", "-i", "/dev/graphics/fb0", outFile).start();
        } catch (IOException e) {
            throw new RuntimeException("Can't start native executable", e);
        }
        // The recorder's log is read and dropped so a full pipe never blocks it.
        final InputStream log = process.getInputStream();
        new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    while (log.read(buf) != -1) {
                    }
                } catch (IOException e) {
                }
            }
        }.start();
    }

    /**
     * Writes "q" to the recorder and waits for it to end; does nothing before start has run.
     */
    public void stop() {
        if (process == null)
            return;
        try {
            OutputStream in = process.getOutputStream();
            // Closing the input after "q" also gives the recorder end of input.
            in.write("q".getBytes());
            in.close();
            // Blocks the caller until the recorder exits.
            process.waitFor();
        } catch (Exception e) {
            Log.w(TAG, "stop failed", e);
        }
        // Cleared even when stopping fails, so a second stop does nothing.
        process = null;
    }
}
