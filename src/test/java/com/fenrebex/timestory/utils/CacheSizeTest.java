/*
 * Tests DataCleanManager on files written into the Robolectric app's internal and external cache
 * folders. The external storage state set before each write decides whether the external cache
 * counts. The rest of the tests call getFormatSize directly with byte counts at each unit.
 */
package com.fenrebex.timestory.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** DataCleanManager: the cache size text shown in Settings, and clearing the caches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheSizeTest {

    /**
     * Writes a zero-filled file of exactly this many bytes, creating its parent folders first.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void sizeCountsFilesInSubfoldersOfBothCaches() throws Exception {
        // With storage mounted, the external cache takes part in the total.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        write(new File(context.getCacheDir(), "a/b/one"), 1024);
        write(new File(context.getExternalCacheDir(), "two"), 512);
        // 1024 + 512 = 1536 bytes = 1.5 KB, and the file two folders down is included.
        assertEquals("1.50KB", DataCleanManager.getTotalCacheSize(context));
    }

    @Test
    public void unmountedExternalCacheIsLeftOut() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // Both files are written, but only the internal 2048 bytes show up in the total.
        write(new File(context.getCacheDir(), "one"), 2048);
        write(new File(context.getExternalCacheDir(), "two"), 2048);
        assertEquals("2.00KB", DataCleanManager.getTotalCacheSize(context));
    }

    @Test
    public void clearingEmptiesBothCaches() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        write(new File(context.getCacheDir(), "a/one"), 4096);
        write(new File(context.getExternalCacheDir(), "two"), 4096);
        DataCleanManager.clearAllCache(context);
        // After clearing, the size of nothing formats as "0K", the under-one-kilobyte form.
        assertEquals("0K", DataCleanManager.getTotalCacheSize(context));
        // Subfolders are deleted as well, not only the files inside them.
        assertFalse(new File(context.getCacheDir(), "a").exists());
    }

    @Test
    public void underOneKilobyteIsZero() {
        // One byte short of a kilobyte still gives "0K", with no decimals.
        assertEquals("0K", DataCleanManager.getFormatSize(1023));
    }

    @Test
    public void kilobytesWithTwoDecimals() {
        assertEquals("1.00KB", DataCleanManager.getFormatSize(1024));
    }

    @Test
    public void megabytes() {
        // 2.5 × 1024 × 1024 bytes; each unit step divides by 1024.
        assertEquals("2.50MB", DataCleanManager.getFormatSize(2.5 * 1024 * 1024));
    }

    @Test
    public void gigabytes() {
        assertEquals("1.25GB", DataCleanManager.getFormatSize(1.25 * 1024 * 1024 * 1024));
    }

    @Test
    public void terabytes() {
        assertEquals("3.00TB", DataCleanManager.getFormatSize(3.0 * 1024 * 1024 * 1024 * 1024));
    }
}
