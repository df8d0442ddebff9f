/*
 * Adds up the byte size of the internal cache folder, plus the external one when external storage
 * is mounted, and formats the sum as text. clearAllCache empties the same folders. Both walk the
 * folders recursively, and clearing keeps the top folders themselves.
 */
package com.fenrebex.timestory.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** The size of the app's caches (internal and external cache folders) and their clearing. */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // Uses the same mounted check as clearAllCache, so the size shown matches what clearing
        // removes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** Empties a folder, keeping the folder itself. */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                // Subfolders are emptied first because File.delete() fails on a folder that still
                // has contents.
                deleteDir(child);
            }
            child.delete();
        }
    }

    /** Bytes of all files under a folder (0 for none). */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** Under 1 KB "0K"; then KB, MB, GB, TB with two decimals, e.g. 1536 -> "1.50KB". */
    static String getFormatSize(double size) {
        // For example, 3145728 bytes gives kb 3072 and mb 3, so the result is "3.00MB".
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return twoDecimals(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return twoDecimals(mb) + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return twoDecimals(gb) + "GB";
        }
        return twoDecimals(tb) + "TB";
    }

    /**
     * Builds the BigDecimal from the exact double value and rounds half up to two places.
     * toPlainString keeps the trailing zeros, so 2.0 prints as "2.00".
     */
    private static String twoDecimals(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
