/*
 * A single shared instance installs itself as the process-wide default uncaught-exception handler
 * when init runs, and init must come first because it sets the context used for the file header.
 * On a crash it first writes a timestamped file holding the package, app version, device, thread
 * name and stack trace. It then forwards the exception to the handler that was in place before
 * init.
 */
package com.valvatec.fos.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valvatec.fos.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in nnpo/Log/Crash, then hands it to the handler that
 * was installed before (which ends the app).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * The application context is kept instead of the one passed in, so the static instance does
     * not hold on to an Activity.
     */
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // installed again (a new Application): keep the handler that was there before this one
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        saveCrashInfo(thread, throwable);
        // With no earlier handler, only the crash file is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable throwable) {
        File folder = FileUtil.logFolder(Constants.APP_LOG_CRASH_DIR_NAME);
        // The millisecond part keeps two crashes in the same second from writing to the same file
        // name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, "crash_" + time + ".txt")));
            try {
                writer.println(context.getPackageName() + " " + AppUtils.getVersionName());
                writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
                writer.println("thread: " + thread.getName());
                throwable.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "crash log not written", e);
        }
    }
}
