package com.teltavel.plugin.popup;

/**
 * The cache request a {@link CacheSource} fills.
 */
public interface CacheRequest {

    /** Aborts the cache request; the entry is not stored. */
    void abort();
}
