package com.teltavel.plugin.popup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * One request made with a client's timeouts. Any status is a response; for 4xx and 5xx the body
 * is the error stream's.
 */
public final class Call {
    public final HttpClient client;
    public final Request request;

    public Call(HttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Sends the request and reads the whole response. Throws NetworkException when the connection
     * fails and HttpException when the answer is not a usable HTTP response.
     */
    public Response execute() throws IOException {
        // Each call opens a fresh connection, closed in finally.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(client.connectTimeout);
            connection.setReadTimeout(client.readTimeout);
            connection.setRequestMethod(request.method);
            RequestBody body = request.body;
            String contentType = request.contentType;
            // An explicit request content type wins over the body's.
            if (contentType == null && body != null && body.contentType != null) {
                contentType = body.contentType.toString();
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Fixed length sends Content-Length and streams the body without buffering it
                // again.
                connection.setFixedLengthStreamingMode(body.content.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.content);
                }
            }
            int code = connection.getResponseCode();
            // getResponseCode gives -1 when the reply isn't valid HTTP.
            if (code < 0) {
                throw new HttpException("not an HTTP response from " + request.url, null);
            }
            // The whole body is read here because the connection is closed in finally before the
            // caller sees it.
            Buffer buffer = new Buffer();
            // The error stream may be null, which leaves the body empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[8192];
                    for (int count; (count = stream.read(chunk)) != -1; ) {
                        buffer.write(chunk, 0, count);
                    }
                }
            }
            String type = connection.getContentType();
            MediaType mediaType = null;
            try {
                mediaType = type == null ? null : MediaType.Companion.get(type);
            } catch (IllegalArgumentException e) {
                // an unreadable Content-Type counts as none
            }
            return new Response.ResponseBuilder()
                    .code(code)
                    .body(new BufferResponseBody(mediaType, buffer))
                    .build();
        } catch (HttpException e) {
            // Rethrown unchanged so the broader clauses below don't wrap it.
            throw e;
        } catch (ProtocolException e) {
            // A ProtocolException, such as an unknown method in setRequestMethod, counts as a bad
            // HTTP answer rather than a network failure.
            throw new HttpException(e.getMessage(), e);
        } catch (IOException e) {
            // Any other I/O failure, timeouts included, counts as a network failure.
            throw new NetworkException(e.toString(), e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs the call on a new background thread and hands the response to callback; when the call
     * fails, nothing is delivered.
     */
    public void enqueue(final Callback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (IOException e) {
                    // The failure is dropped and callback is never called.
                    return;
                }
                // The response is closed once onResponse returns, so callback must not keep it; an
                // exception there still closes it.
                try (Response delivered = response) {
                    callback.onResponse(Call.this, delivered);
                }
            }
        }, "HttpClient " + request.url);
        // Daemon, so a pending call doesn't keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
