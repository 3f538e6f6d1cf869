/*
 * Receives each send result from the Aliyun log producer client.
 */
package com.teltavel.plugin.popup;

/**
 * Hears the log client's send results; a failure is printed.
 */
public class LogProducerCallback implements com.aliyun.sls.android.producer.LogProducerCallback {

    public final LogReporter reporter;

    public LogProducerCallback(LogReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
        // A result code of 0 is success; any other code is printed to standard error with the
        // producer's message.
        if (resultCode != 0) {
            System.err.println("log send failed: " + resultCode + " " + errorMessage);
        }
    }
}
