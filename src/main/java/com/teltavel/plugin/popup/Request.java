/*
 * Fixes an HTTP request's fields at build time: HttpRequestBuilder collects the url, the method
 * with its body, the content type and the protocol in any order, and build copies them into a
 * Request whose fields cannot be reassigned.
 */
package com.teltavel.plugin.popup;

/**
 * An HTTP request: url, method, optional body and Content-Type header.
 */
public final class Request {
    public final String url;
    public final String method;
    public final RequestBody body;
    /** The Content-Type header; when null the body's media type is sent. */
    public final String contentType;
    public final Protocol protocol;

    public Request(HttpRequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
        // Only the ContentType's value string is kept, so the Request does not refer to the
        // ContentType object itself.
        this.contentType = builder.contentType == null ? null : builder.contentType.value;
        this.protocol = builder.protocol;
    }

    /** Starts as a GET over HTTP/1.1; url is required. */
    public static final class HttpRequestBuilder {
        String url;
        String method = "GET";
        RequestBody body;
        ContentType contentType;
        Protocol protocol = Protocol.HTTP_1_1;

        public HttpRequestBuilder protocol(Protocol protocol) {
            this.protocol = protocol;
            return this;
        }

        public HttpRequestBuilder get() {
            // Also sets the body to null, which drops any body that an earlier method call gave.
            return method("GET", null);
        }

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public HttpRequestBuilder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Later builder calls do not change a Request that is already built, since its fields were
         * copied here.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
