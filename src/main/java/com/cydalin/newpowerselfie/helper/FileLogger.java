/*
 * Formats tagged messages as one line each (level letter, timestamp, tag, text) and appends them
 * to a log file, writing a device header into each new file and rotating it once it passes 100
 * KiB. The log directory is resolved once, when the class loads, through PhotoPaths.getLogDir, so
 * preferences must already be initialised for a configured root to apply. setVersion must be
 * called before the first write into a fresh file, or the header shows a null version.
 */
package com.cydalin.newpowerselfie.helper;

import android.os.Build;
import android.os.Environment;

import com.cydalin.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines to powercam.log under the app's log directory; writes are skipped while external
 * storage is not mounted.
 */
public class FileLogger {
    /**
     * Indexed by the level argument of formatLine: info passes 2 ("I") and error passes 4 ("E").
     */
    private static final String LEVELS[] = { "V", "D", "I", "W", "E" };

    private static String version;
    public static void setVersion(String version) {
        FileLogger.version = version;
    }

    private static String logDir = PhotoPaths.getLogDir();

    public static void info(String tag, String what) {

        // Null or empty messages are dropped, as is everything when no log directory was resolved.
        if (what != null && what.length() >= 1 && logDir != null) {
            writeLine(formatLine(2, tag, what));
        }
    }

    public static void error(String tag, String what) {

        if (what != null && what.length() >= 1 && logDir != null) {
            writeLine(formatLine(4, tag, what));
        }
    }

    private static String timestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        return formatter.format(new Date(System.currentTimeMillis()).getTime());
    }

    private static String formatLine(int level, String tag, String what) {
        StringBuilder sb = new StringBuilder();
        sb.append(LEVELS[level]).append(" ");
        sb.append(timestamp()).append(" ");
        sb.append(tag).append(" ");
        sb.append(what).append("\n");
        return sb.toString();
    }

    private static void writeLine(String what) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File f = new File(logDir + "powercam.log");
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                } else if (f.isDirectory()) {
                    f.delete();
                }

                FileWriter fw = new FileWriter(f, true);
                long length = f.length();
                // A zero length means the appending FileWriter has just created the file, so the
                // header goes first; length is then re-read so that the size check below counts
                // it.
                if (length == 0) {
                    fw.write(
                            "==============================================\n");
                    fw.write("Device: " + Build.DEVICE + "\n");
                    fw.write("Board: " + Build.BOARD + "\n");
                    fw.write("Brand: " + Build.BRAND + "\n");
                    fw.write("CPU_abi: " + Build.CPU_ABI + "\n");
                    fw.write("Display: " + Build.DISPLAY + "\n");
                    fw.write("Host: " + Build.HOST + "\n");
                    fw.write("ID: " + Build.ID + "\n");
                    fw.write("Model: " + Build.MODEL + "\n");
                    fw.write("Product: " + Build.PRODUCT + "\n");
                    fw.write("Tags: " + Build.TAGS + "\n");
                    fw.write("Fingerprint: " + Build.FINGERPRINT + "\n");
                    fw.write("SDK: " + Build.VERSION.SDK_INT + "\n");
                    fw.write(
                            "- - - - - - - - - - - - - - - - - -\n");
                    fw.write("Version: " + version + "\n");
                    fw.write(
                            "================================================\n");
                    length = FileUtils.fileSize(logDir + "powercam.log");
                }
                // Up to 102400 bytes the line is appended; past that the file is renamed to
                // powercam_last.log, replacing any earlier one, and this line is not written, so
                // the next call starts a fresh file with a new header. For example, at exactly
                // 102400 bytes a line is still added, and the next call sees a larger size and
                // rotates.
                if (length <= 102400) {
                    fw.write(what);
                } else {
                    File f2 = new File(logDir + "powercam_last.log");
                    if (f2.exists()) {
                        FileUtils.deleteRecursive(f2);
                    }
                    f.renameTo(f2);
                }
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
