package com.teltavel.plugin.popup;

/**
 * Bytes sent with a request and their media type, which may be null.
 */
public final class RequestBody {
    public static final Companion Companion = new Companion(null);

    public final MediaType contentType;
    public final byte[] content;

    RequestBody(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /** A body of byteCount bytes of content from offset, copied now. */
        public RequestBody create(byte[] content, MediaType contentType, int offset, int byteCount) {
            // The range is checked before any array is allocated.
            AppUtils.checkOffsetAndCount(content.length, offset, byteCount);
            byte[] copy = new byte[byteCount];
            // A copy, so later changes to content do not reach the body. Example: offset 2 and
            // byteCount 3 of a 10-byte array copy bytes 2 to 4.
            System.arraycopy(content, offset, copy, 0, byteCount);
            return new RequestBody(contentType, copy);
        }
    }
}
