package com.teltavel.plugin.popup;

/**
 * The cache request a {@link CacheSource} fills.
 */
public interface yo {

    /** Aborts the cache request; the entry is not stored. */
    void a_4();
}
