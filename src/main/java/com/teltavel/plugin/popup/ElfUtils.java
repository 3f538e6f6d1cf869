package com.teltavel.plugin.popup;

public final class ElfUtils {

    /**
     * The ELF machine type from its header bytes, little-endian.
     */
    public static int parseEabi(byte[] bytes) {
        // Needs at least four bytes. Example: {0xB7, 0, 0, 0} gives 183.
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }
}
