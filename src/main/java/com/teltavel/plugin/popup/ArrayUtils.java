package com.teltavel.plugin.popup;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Copies src[start, end) into dst from destOffset; src and dst may be the same array.
     */
    public static void arraycopy(byte[] src, byte[] dst, int destOffset, int start, int end) {
        // end - start is the length; an end before start makes arraycopy throw.
        System.arraycopy(src, start, dst, destOffset, end - start);
    }
}
