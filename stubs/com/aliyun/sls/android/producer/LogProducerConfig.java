// Stand-in for the log service SDK's LogProducerConfig (com.aliyun.sls.android.producer). It keeps
// what it is given; only the logstore name is used, by the stand-in LogProducerClient.
package com.aliyun.sls.android.producer;

public class LogProducerConfig {
    private final String logstore;
    private int packetLogBytes;
    private int packetLogCount;
    private int packetTimeout;
    private int maxBufferLimit;
    private int sendThreadCount;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
            String accessKeySecret) throws LogProducerException {
        if (endpoint == null || project == null || logstore == null) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.logstore = logstore;
    }

    public String getLogstore() {
        return logstore;
    }

    /**
     * Stored only; the SDK uses these to batch and send logs.
     */
    public void setPacketLogBytes(int num) {
        packetLogBytes = num;
    }

    public void setPacketLogCount(int num) {
        packetLogCount = num;
    }

    public void setPacketTimeout(int num) {
        packetTimeout = num;
    }

    public void setMaxBufferLimit(int num) {
        maxBufferLimit = num;
    }

    public void setSendThreadCount(int num) {
        sendThreadCount = num;
    }
}
