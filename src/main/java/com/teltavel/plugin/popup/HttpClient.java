package com.teltavel.plugin.popup;

import java.util.concurrent.TimeUnit;

/**
 * Makes calls over the platform's HttpURLConnection with its timeouts, in milliseconds.
 */
public final class HttpClient {
    public final int connectTimeout;
    public final int readTimeout;
    /** Kept for derived clients; HttpURLConnection offers no write timeout. */
    public final int writeTimeout;

    public HttpClient(HttpClientBuilder builder) {
        // The timeouts are copied, so later builder changes do not affect this client.
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
    }

    /** A builder that starts from this client's settings. */
    public HttpClientBuilder newBuilder() {
        // Changes made on the new builder leave this client untouched.
        return new HttpClientBuilder(this);
    }

    public Call newCall(Request request) {
        return new Call(this, request);
    }

    public static final class HttpClientBuilder {
        int connectTimeout = 10_000;
        int readTimeout = 10_000;
        int writeTimeout = 10_000;

        /** Ten seconds for each timeout. */
        public HttpClientBuilder() {
        }

        /**
         * Copies all three timeouts, so only those set afterwards differ from the source client.
         */
        public HttpClientBuilder(HttpClient client) {
            this.connectTimeout = client.connectTimeout;
            this.readTimeout = client.readTimeout;
            this.writeTimeout = client.writeTimeout;
        }

        public HttpClientBuilder connectTimeout(long timeout, TimeUnit unit) {
            connectTimeout = millis(timeout, unit);
            return this;
        }

        public HttpClientBuilder readTimeout(long timeout, TimeUnit unit) {
            readTimeout = millis(timeout, unit);
            return this;
        }

        public HttpClientBuilder writeTimeout(long timeout, TimeUnit unit) {
            writeTimeout = millis(timeout, unit);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }

        // 0 means no limit, as for HttpURLConnection.
        private static int millis(long timeout, TimeUnit unit) {
            // Example: 30 seconds gives 30000; 500 microseconds gives 0, which means no limit.
            return (int) unit.toMillis(timeout);
        }
    }
}
