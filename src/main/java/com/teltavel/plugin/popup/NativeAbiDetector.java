/*
 * Works out the app's native machine type by reading the ELF header of a native library and caches
 * the answer in static fields. getEabi first reads the largest file in the app's native library
 * directory, or libc found through the class loader when that directory holds no files. If that
 * value is not one of 3, 40, 62 or 183, getEabi turns to a separately cached value read from libc.
 */
package com.teltavel.plugin.popup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAbiDetector {
    /**
     * Cached result of the libc fallback read: Integer.MAX_VALUE until first computed, -1 when
     * that read failed.
     */
    public static int sFallbackEabi = Integer.MAX_VALUE;
    /**
     * Cached result of the first library read: Integer.MAX_VALUE until computed, -1 when no usable
     * header was found.
     */
    public static int sEabi = Integer.MAX_VALUE;

    /**
     * Returns one of 3, 40, 62 or 183, or throws IllegalStateException when neither read yields
     * one of them.
     */
    public int getEabi() {
        // Integer.MAX_VALUE means the value has not been detected yet
        if (Integer.MAX_VALUE == NativeAbiDetector.sEabi) {
            File libFile;
            final String libDir = AppUtils.getContext().getApplicationInfo().nativeLibraryDir;
            final File mainFolder = new File(libDir);
            final boolean libFolderIsDir = mainFolder.isDirectory();
            if (libFolderIsDir) {
                // listFiles returns null on an I/O error, which is handled like an empty
                // directory.
                final File[] libAbiFolders = mainFolder.listFiles();
                if (libAbiFolders == null) {
                    libFile = null;
                } else {
                    final List<File> libFiles = new ArrayList<>();
                    // Only regular files count; subdirectories are ignored.
                    for (final File file : libAbiFolders) {
                        if (file.isFile()) {
                            libFiles.add(file);
                        }
                    }
                    if (libFiles.size() > 0) {
                        // largest library first
                        Collections.sort(libFiles, (o1, o2) -> (int) (o2.length() - o1.length()));
                        libFile = libFiles.get(0);
                    } else {
                        libFile = null;
                    }
                }
            } else {
                libFile = null;
            }
            // With no file in the library directory, libc's path comes from the class loader's
            // findLibrary through reflection; reflection failures are printed and leave libFile
            // null.
            if (null == libFile) {
                try {
                    final ClassLoader classLoader = AppUtils.getContext().getClassLoader();
                    final String cLibPath = (String) classLoader.getClass().getMethod("findLibrary", String.class).invoke(classLoader, "c");
                    libFile = null == cLibPath ? null : new File(cLibPath);
                } catch (final NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Stays -1 when no file was found, so the result is cached as unknown.
            int eabi = -1;
            if (null != libFile) {
                try {
                    // Only the first 32 bytes are read; a read that returns fewer than 32 counts
                    // as not ELF.
                    final byte[] header = new byte[32];
                    final FileInputStream fis = new FileInputStream(libFile);
                    byte[] flags;
                    final int count = fis.read(header, 0, 32);
                    fis.close();
                    // ELF magic 0x7F 'E' 'L' 'F'; the machine type is stored at offset 18
                    if (count == 32 && header[0] == 127 && header[1] == 69 && header[2] == 76 && header[3] == 70) {
                        // The two machine bytes at offsets 18 and 19 are padded with two zero
                        // bytes to form the four-byte array that ElfUtils.parseEabi takes.
                        flags = new byte[]{header[18], header[19], 0, 0};
                        eabi = ElfUtils.parseEabi(flags);
                    } else {
                        eabi = -1;
                    }
                } catch (final IOException e) {
                    // A read error also caches -1.
                    eabi = -1;
                    e.printStackTrace();
                }
            }
            // The outcome is cached even when it is -1, so later calls skip the file reads and go
            // straight to the fallback check.
            NativeAbiDetector.sEabi = eabi;
        }
        int eabi = NativeAbiDetector.sEabi;
        // Values outside the accepted set become -1, so an unexpected result from the first read,
        // say 8, leads to the libc fallback.
        switch (eabi) {
            case 3:
            case 40:
            case 62:
            case 183:
                break;
            default:
                eabi = -1;
        }
        if (-1 == eabi) {
            // The fallback reads libc directly, even when the first read already used libc and
            // failed; it runs only while sFallbackEabi still holds Integer.MAX_VALUE.
            if (Integer.MAX_VALUE == NativeAbiDetector.sFallbackEabi) {
                try {
                    final ClassLoader classLoader = AppUtils.getContext().getClassLoader();
                    final String cLibPath = (String) classLoader.getClass().getMethod("findLibrary", String.class).invoke(classLoader, "c");
                    if (null != cLibPath) {
                        final File libCPath = new File(cLibPath);
                        // A path that doesn't exist or isn't a regular file caches -1.
                        if (libCPath.exists() && libCPath.isFile()) {
                            final byte[] header = new byte[32];
                            final FileInputStream fis = new FileInputStream(libCPath);
                            final int read = fis.read(header, 0, 32);
                            fis.close();
                            byte[] aftHeader;
                            if (read == 32 && header[0] == 127 && header[1] == 69 && header[2] == 76 && header[3] == 70) {
                                aftHeader = new byte[]{header[18], header[19], 0, 0};
                                NativeAbiDetector.sFallbackEabi = ElfUtils.parseEabi(aftHeader);
                            } else {
                                NativeAbiDetector.sFallbackEabi = -1;
                            }
                        } else {
                            NativeAbiDetector.sFallbackEabi = -1;
                        }
                    } else {
                        NativeAbiDetector.sFallbackEabi = -1;
                    }
                } catch (final NoSuchMethodException | IllegalAccessException | InvocationTargetException | IOException e) {
                    // Any reflection or read error also caches -1, so the fallback is not
                    // attempted again.
                    e.printStackTrace();
                    NativeAbiDetector.sFallbackEabi = -1;
                }
            }
            eabi = NativeAbiDetector.sFallbackEabi;
        }
        // Checked again because parseEabi may return a value outside the accepted set for libc
        // too.
        switch (eabi) {
            case 3:
            case 40:
            case 62:
            case 183:
                break;
            default:
                eabi = -1;
        }
        if (-1 != eabi) {
            return eabi;
        }
        // Reached only when both the library read and the libc fallback failed or gave a value
        // outside the accepted set.
        throw new IllegalStateException("can not identify app eabi");
    }
}
