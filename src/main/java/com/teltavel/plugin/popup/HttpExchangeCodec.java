/*
 * Declares the steps of one HTTP request/response exchange over a RealConnection: writing request
 * headers and body, flushing and finishing the request, reading the response headers and body, and
 * cancelling.
 */
package com.teltavel.plugin.popup;

public interface HttpExchangeCodec {
    long reportedContentLength(Response response);

    Sink createRequestBody(Request request, long contentLength);

    RealConnection connection();

    Source openResponseBodySource(Response response);

    Response.ResponseBuilder readResponseHeaders(boolean expectContinue);

    void finishRequest();

    void writeRequestHeaders(Request request);

    void flushRequest();

    void cancel();
}
