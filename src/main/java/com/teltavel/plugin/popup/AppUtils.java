package com.teltavel.plugin.popup;

import java.io.Closeable;

/**
 * Shared helpers of the plugin and of its byte buffers.
 */
public final class AppUtils {

    /**
     * Index of the segment of {@code byteString} that holds byte {@code pos}: a binary search over
     * the running ends in the first half of the directory.
     */
    public static int segmentIndex(SegmentedByteString byteString, int pos) {
        int low = 0;
        int high = byteString.segments.length - 1;
        int target = pos + 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int value = byteString.directory[mid];
            if (value < target) {
                low = mid + 1;
            } else if (value > target) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return low;
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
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
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeException) {
            if (cause == null) {
                throw sneakyThrow(closeException);
            }
            cause.addSuppressed(closeException);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
