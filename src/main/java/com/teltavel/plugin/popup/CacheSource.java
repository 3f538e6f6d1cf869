/*
 * Reads from an upstream source and copies every chunk into a cache sink. Reaching the end of
 * input closes the cache sink, an IOException aborts the cache request, and an early close aborts
 * it unless Util.discard succeeds within 100 ms. The closed flag ensures the cache is finished or
 * aborted at most once.
 */
package com.teltavel.plugin.popup;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class CacheSource implements Source {
  public boolean closed;
  public final BufferedSource upstream;
  public final CacheRequest cacheRequest;
  public final BufferSink cacheSink;

  @Override
  public long read(Buffer sink, long byteCount) {
    if (sink == null) {
      Intrinsics.throwParameterIsNullNPE("sink");
      throw null;
    }

    long read;
    // read 未声明 IOException，捕获后仅在 IOException 时中止缓存写入
    try {
      read = upstream.read(sink, byteCount);
    } catch (Exception e) {
      if (e instanceof IOException && !closed) {
        closed = true;
        cacheRequest.abort();
      }
      throw e;
    }

    if (read == -1L) {
      if (!closed) {
        closed = true;
        cacheSink.close();
      }
      return -1L;
    } else {
      // Only the bytes just appended are copied: with 100 bytes already in sink and read equal to
      // 40, offsets 100 to 139 go to the cache.
      sink.copyTo(cacheSink.buffer(), (sink.size - read), read);
      cacheSink.emit();
      return read;
    }
  }

  @Override
  public Timeout timeout() {
    return upstream.timeout();
  }

  @Override
  public void close() {
    if (!closed && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
      closed = true;
      cacheRequest.abort();
    }
    upstream.close();
  }


  public CacheSource(BufferedSource upstream, CacheRequest cacheRequest, BufferSink cacheSink) {
    this.upstream = upstream;
    this.cacheRequest = cacheRequest;
    this.cacheSink = cacheSink;
  }
}
