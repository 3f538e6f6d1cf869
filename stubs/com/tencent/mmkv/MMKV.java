// Stand-in for MMKV (com.tencent.mmkv), the key-value store the plug-in keeps its state in. The real
// library needs its Android-native libmmkv.so, which cannot load here. This one keeps the values in a
// java.util.Properties file (rootDir/mmkv.default.properties), each value with a type prefix, written
// on every encode and read at initialize, so values survive a new MMKV on the same root dir.
// The loader and log level are taken and not used: there is no native library to load or log.
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {

    /** Loads a native library by name; the stand-in never calls it. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static final String FILE_NAME = "mmkv.default.properties";
    private static final Object LOCK = new Object();

    private static Store current;

    private final Store store;

    private MMKV(Store store) {
        this.store = store;
    }

    /** Starts (or reopens) the store under rootDir and returns rootDir. */
    public static String initialize(String rootDir, LibLoader loader, MMKVLogLevel level) {
        synchronized (LOCK) {
            File dir = new File(rootDir);
            dir.mkdirs();
            current = new Store(new File(dir, FILE_NAME));
            return rootDir;
        }
    }

    /** The store of the last initialize; throws IllegalStateException before any initialize. */
    public static MMKV defaultMMKV() {
        synchronized (LOCK) {
            if (current == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            return new MMKV(current);
        }
    }

    public boolean encode(String key, boolean value) {
        return store.put(key, "b:" + value);
    }

    public boolean encode(String key, int value) {
        return store.put(key, "i:" + value);
    }

    public boolean encode(String key, long value) {
        return store.put(key, "l:" + value);
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            return store.remove(key);
        }
        return store.put(key, "s:" + value);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String value = store.get(key, "b:");
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String decodeString(String key, String defaultValue) {
        String value = store.get(key, "s:");
        return value == null ? defaultValue : value;
    }

    public int decodeInt(String key, int defaultValue) {
        String value = store.get(key, "i:");
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /** One root dir's values, kept in memory and written through to its file. */
    private static final class Store {
        private final File file;
        private final Properties props = new Properties();

        Store(File file) {
            this.file = file;
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    props.load(in);
                } catch (IOException e) {
                    props.clear();
                }
            }
        }

        synchronized String get(String key, String typePrefix) {
            String raw = props.getProperty(key);
            // A key stored under another type reads as absent here, so the decode returns its
            // default; real MMKV stores no type with a value and decodes whatever bytes it finds.
            if (raw == null || !raw.startsWith(typePrefix)) {
                return null;
            }
            return raw.substring(typePrefix.length());
        }

        synchronized boolean put(String key, String raw) {
            props.setProperty(key, raw);
            return save();
        }

        synchronized boolean remove(String key) {
            props.remove(key);
            return save();
        }

        private boolean save() {
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                props.store(out, "MMKV stand-in");
            } catch (IOException e) {
                return false;
            }
            return tmp.renameTo(file);
        }
    }
}
