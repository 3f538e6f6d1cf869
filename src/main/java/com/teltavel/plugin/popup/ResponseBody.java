/*
 * Represents an HTTP response body read through a BufferedSource from subclasses, with helpers to
 * decode it as text or to expose it as an InputStream; closing the body closes its source quietly.
 */
package com.teltavel.plugin.popup;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class ResponseBody implements Closeable {
    public static final Companion Companion = new Companion(null);

    public abstract BufferedSource source();

    public abstract MediaType contentType();

    public abstract long contentLength();

    /**
     * Chooses the content type's charset, or UTF-8 when there is no content type, no charset
     * parameter or an unknown name, and passes that choice to Util.readBomAsCharset, which gives
     * the charset actually used. The source is closed on both success and failure.
     */
    public final String string() {
        BufferedSource source = source();
        String str;
        try {
            MediaType contentType = contentType();
            Charset charset;
            if (contentType != null) {
                charset = Charsets.UTF_8;
                try {
                    if (contentType.charset != null) {
                        charset = Charset.forName(contentType.charset);
                    }
                } catch (IllegalArgumentException e) {
                    // unsupported charset name, UTF-8 is used
                }
                if (charset == null) {
                    charset = Charsets.UTF_8;
                }
            } else {
                charset = Charsets.UTF_8;
            }
            str = source.readString(Util.readBomAsCharset(source, charset));
        } catch (Throwable e) {
            // The original exception is rethrown after closing, and it is passed to closeFinally
            // along with the source.
            try {
                throw e;
            } finally {
                AppUtils.closeFinally(source, e);
            }
        }
        AppUtils.closeFinally(source, null);
        return str;
    }

    /**
     * This method doesn't close the stream; the caller, or closing the body, must release it.
     */
    public final InputStream byteStream() {
        return source().inputStream();
    }

    @Override
    public void close() {
        Util.closeQuietly(source());
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {}
    }
}
