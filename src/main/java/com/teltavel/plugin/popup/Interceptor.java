package com.teltavel.plugin.popup;

/**
 * Observes, modifies, and potentially short-circuits requests going out and the corresponding responses coming back in.
 */
public interface Interceptor {

    Response intercept(Chain chain) ;

    /**
     * A chain of interceptors processing a call.
     */
    public interface Chain {
        /**
         * Returns the request of this chain.
         */
        public Request request();

        /**
         * The call is passed to the next interceptor in the chain.
         */
        public Response proceed(Request request);


        /**
         * Timeouts applied to the call carried by this chain; the caller and the next interceptor
         * read them here.
         */
        public int connectTimeout();

        public int readTimeout();

        public int writeTimeout();
    }
}
