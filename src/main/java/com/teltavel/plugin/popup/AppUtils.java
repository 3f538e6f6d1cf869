package com.teltavel.plugin.popup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shared helpers of the plugin and of its byte buffers.
 */
public final class AppUtils {

    public static Context getContext() {
        return PluginGlobals.INSTANCE.getContext();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isAppInstalled(String packageName) {
        // Installed means a version code of 0 or more; -1 marks absence.
        return getAppVersionCode(packageName) >= 0;
    }

    /**
     * The installed version code of {@code packageName}, or -1 when it is not installed.
     */
    public static long getAppVersionCode(String packageName) {
        try {
            // getLongVersionCode needs API 28 or later; flags 0 asks for no extra details.
            return getContext().getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * True when the activity's window holds a view of one of the given types.
     */
    public static boolean hasViewOfType(Activity activity, Class<?>[] types) {
        // Searches the whole window from the decor view, not only the content view.
        return hasViewOfType(activity.getWindow().getDecorView(), types);
    }

    private static boolean hasViewOfType(View view, Class<?>[] types) {
        // The root is tested first, then children depth-first; the first match ends the search.
        for (Class<?> type : types) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasViewOfType(group.getChildAt(i), types)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the entry {@code entryName} of the zip file to {@code dest}; nothing happens when the
     * zip has no such entry, and a read failure is printed.
     */
    public static void extractZipEntry(File zip, File dest, String entryName) {
        // A zip that can't be opened is printed the same way and leaves dest unwritten.
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                try (InputStream in = zipFile.getInputStream(entry)) {
                    FileUtil.writeStream(dest, in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the segment of {@code byteString} that holds byte {@code pos}: a binary search over
     * the running ends in the first half of the directory.
     */
    public static int segmentIndex(SegmentedByteString byteString, int pos) {
        int low = 0;
        int high = byteString.segments.length - 1;
        // Directory entries are running ends, so byte pos lies in the first segment whose end is
        // at least pos + 1.
        int target = pos + 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int value = byteString.directory[mid];
            if (value < target) {
                low = mid + 1;
            } else if (value > target) {
                high = mid - 1;
            } else {
                // An exact hit means pos is the last byte of segment mid.
                return mid;
            }
        }
        // With ends 3, 7, 10, pos 3 seeks 4 and lands at index 1, which holds bytes 3 to 6.
        return low;
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // One OR catches either value being negative; size - offset avoids the overflow offset +
        // byteCount could hit. Size 10, offset 8, byteCount 3 throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        // No bounds checks here; callers must keep both ranges inside their arrays.
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes {@code closeable}; a failure while closing after {@code cause} is added to it as
     * suppressed, otherwise it is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        // A null closeable is ignored.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeException) {
            if (cause == null) {
                // With no earlier failure, the close failure propagates as is, even when checked.
                throw sneakyThrow(closeException);
            }
            // Otherwise the earlier failure stays primary, as in try-with-resources.
            cause.addSuppressed(closeException);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the throwable leaves unchanged.
        throw (T) thrown;
    }
}
