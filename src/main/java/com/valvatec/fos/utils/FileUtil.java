/*
 * File helpers for copying, deleting and checking downloads, plus a debug log writer. The writer
 * prints each message to logcat and appends a line to a per-day file. Both that file and
 * CrashHandler's crash files live in folders that logFolder creates.
 */
package com.valvatec.fos.utils;

import android.os.Environment;
import android.util.Log;

import com.valvatec.fos.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    /**
     * Indexed by level: entry 0 is empty, so levels 1 to 4 map to DEBUG to ERROR, and any other
     * level is printed as its number.
     */
    private static final String[] LOG_LEVELS = {"", "DEBUG", "INFO", "WARNING", "ERROR"};

    /**
     * Writes the stream into the file and closes it; false when that fails.
     */
    public static boolean writeFile(File file, InputStream inputStream) {
        try {
            OutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                // Both streams are closed even when a read or write throws, so the caller gives up
                // ownership of inputStream.
                outputStream.close();
                inputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            // A missing source makes FileInputStream throw FileNotFoundException, which is an
            // IOException, so it is caught here and gives false.
            return writeFile(new File(dstPath), new FileInputStream(srcPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * A downloaded file is good when it exists and is not empty.
     */
    public static boolean verifyFile(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * The log folder nnpo/Log/name (Debug or Crash); it is created if missing.
     */
    static File logFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.APP_BASE_DIR_NAME
                + File.separator + Constants.APP_LOG_DIR_NAME + File.separator + name);
        // The mkdirs result is ignored; if the folder can't be made, the later write fails and is
        // caught there.
        folder.mkdirs();
        return folder;
    }

    /**
     * Logs the message and appends it to the day's file in nnpo/Log/Debug. level is one of
     * Constants.LOG_FILE_DEBUG .. LOG_FILE_ERROR.
     */
    public static synchronized void writeLogFile(int level, String tag, String msg) {
        // For example, level 3 gives "WARNING" and level 7 gives "7".
        String levelName = level > 0 && level < LOG_LEVELS.length ? LOG_LEVELS[level] : String.valueOf(level);
        Log.d(tag, msg);
        File folder = logFolder(Constants.APP_LOG_DEBUG_DIR_NAME);
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        // The method is synchronized so that lines from different threads don't interleave in the
        // file.
        try {
            // true opens the file for appending, so each call adds one line, and the yyyyMMdd day
            // in the name starts a new file each day.
            FileWriter writer = new FileWriter(new File(folder, "log_" + day + ".txt"), true);
            try {
                writer.write(time + " " + levelName + " " + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.w(tag, "log file not written", e);
        }
    }
}
