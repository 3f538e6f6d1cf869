// Stand-in for the log service SDK's LogProducerCallback (com.aliyun.sls.android.producer): told the
// outcome of each added log.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
