// Stand-in for the log service SDK's LogProducerClient (com.aliyun.sls.android.producer). It sends
// nothing over the network: addLog writes each log as one JSON line
// {"logstore": "...", "content": {...}} to the file named by the system property sls.log.file
// (appended) or, when that is not set, to System.out, then tells the callback.
package com.aliyun.sls.android.producer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LogProducerClient {
    // One lock for all clients, so lines from several clients never interleave.
    private static final Object WRITE_LOCK = new Object();

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    /**
     * Writes the log as one line. The callback gets 0, or 1 when the file could not be written,
     * and the line's UTF-8 byte count (without the line break) as both logBytes and compressedBytes.
     */
    public void addLog(Log log) {
        JsonObject line = new JsonObject();
        line.addProperty("logstore", config.getLogstore());
        JsonObject content = new JsonObject();
        if (log != null) {
            for (Map.Entry<String, String> entry : log.getContent().entrySet()) {
                content.addProperty(entry.getKey(), entry.getValue());
            }
        }
        line.add("content", content);
        byte[] bytes = new Gson().toJson(line).getBytes(StandardCharsets.UTF_8);

        int resultCode = 0;
        String errorMessage = null;
        try {
            // Written at once on the calling thread, unlike the SDK, which batches logs and sends
            // them in the background.
            write(bytes);
        } catch (IOException e) {
            resultCode = 1;
            errorMessage = e.toString();
        }
        if (callback != null) {
            callback.onCall(resultCode, null, errorMessage, bytes.length, bytes.length);
        }
    }

    private static void write(byte[] bytes) throws IOException {
        String path = System.getProperty("sls.log.file");
        synchronized (WRITE_LOCK) {
            if (path == null || path.isEmpty()) {
                System.out.write(bytes);
                System.out.write('\n');
                System.out.flush();
                return;
            }
            try (OutputStream out = new FileOutputStream(path, true)) {
                out.write(bytes);
                out.write('\n');
            }
        }
    }
}
